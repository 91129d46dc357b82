/**
 * Holds the game's on-screen text as static fields: menus, soft-key labels, prompts, help pages,
 * clothing names and feedback lines, plus a few indices into those arrays. Messages contain $0, $1
 * and $2 placeholders that format, formatTwo and formatThree fill in through replaceFirst, which
 * replaces only the first match. Several strings and arrays are built by joining or indexing
 * fields declared above them. Static initialisers run in text order, so a field must stay above
 * any field that reads it. Most fields are not final, so reassigning one later leaves strings
 * already built from it unchanged.
 */
public class GameStrings {

	/**
	 * Five locale tags in a fixed order; the array reference is final but its elements can still
	 * be reassigned.
	 */
	public static final String[] LOCALES = new String[] { "en-GB", "fr-FR",
			"de-DE",
			"it-IT",
			"es-ES" };

	// menu stuff

	public static String spriteUrlPrefix = "Sprite-URL-";
	/**
	 * Each prefix ends in a hyphen, so any text appended to it follows directly without a
	 * separator.
	 */
	public static String spriteLabelPrefix = "Sprite-Label-";
	public static String spriteBuySetup = "Sprite-BuySetup";

	public static String nameLabel = "Name:";

	public static String rhythmStat = "Rhythm";
	public static String egoStat = "Ego";
	public static String stardomStat = "Stardom";
	public static String happinessStat = "Happiness";
	
	public static String notAvailable = "N/A";

	public static String ageLabel = "Age:";
	public static String genderLabel = "Gender:";
	public static String genderBoy = "Boy";
	public static String genderGirl = "Girl";

	/**
	 * shopName and suitcaseName are read by the concatenated messages below during class
	 * initialisation, so they must keep their place above them.
	 */
	public static String currencyName = "RockCredz";
	public static String shopName = "RockZone";
	public static String suitcaseName = "Suitcase";

	public static String quantityLabel = "Quantity:";
	public static String replayButton = "Replay!";
	/**
	 * Built once when the class loads, so a later change to shopName does not reach this message.
	 */
	public static String noItemsMessage = "You don't have any items.\n\nBuy more items from the " + shopName + ".";
	/**
	 * Singular and plural forms of the same message, each with one $0 to be filled by format.
	 */
	public static String usedOneMessage = "$0 has been used!";
	public static String usedManyMessage = "$0 have been used!";
	public static String confirmUseMessage = "Are you sure you want to use $0?";
	public static String costLabel = "Cost";
	/**
	 * For example, format(ownedCountLabel, "3") gives "(you own 3)".
	 */
	public static String ownedCountLabel = "(you own $0)";
	public static String youHaveLabel = "You have";
	/**
	 * addedOneMessage and addedManyMessage differ only in "has" versus "have" and both embed
	 * suitcaseName twice.
	 */
	public static String addedOneMessage = "Thank You!\n$0 has been added to your " + suitcaseName +
			".\n\nAccess your " + suitcaseName + " from the Main Menu.";
	public static String addedManyMessage = "Thank You!\n$0 have been added to your " + suitcaseName +
			".\n\nAccess your " + suitcaseName + " from the Main Menu.";
	/**
	 * Takes two placeholders, so it needs formatTwo: formatTwo(confirmBuyMessage, "Guitar", "50")
	 * gives "Are you sure you want to buy Guitar for 50?".
	 */
	public static String confirmBuyMessage = "Are you sure you want to buy $0 for $1?";

	// command labels

	public static String selectCommand = "Select";
	public static String menuCommand = "Menu";
	public static String backCommand = "Back";
	public static String okCommand = "OK";
	public static String yesCommand = "Yes";
	public static String noCommand = "No";
	public static String exitCommand = "Exit";
	public static String showIdolCommand = "Show Idol";
	public static String buyCommand = "Buy!";
	public static String suitcaseCommand = "Suitcase";
	public static String useCommand = "Use";
	public static String continueCommand = "Continue";
	public static String changeCommand = "Change";
	public static String pauseCommand = "Pause";
	public static String deleteCommand = "Delete";
	public static String leaveCommand = "Leave";
	public static String judgeCommand = "Judge";
	public static String moreInfoCommand = "More Info";
	public static String nextCommand = "Next";
	public static String finishCommand = "Finish";
	public static String watchReplayCommand = "Watch Replay!";

	public static String soundPromptMessage = "Would you like to enable in-game sounds?";

	/**
	 * Six entries, the first of which has no text.
	 */
	public static String[] moodMessages = new String[] { "", "Yeah! I Feel Great!", "Grrr! I'm Angry!", "Yeah, yeah, whatever..", "I'm sooo bored!",
			"Zzzzzzz...." };

	/**
	 * Both fields refer to the same array object as moodMessages, so an element changed through
	 * any one of the three names is seen through the others.
	 */
	public static String[] girlMoodMessages = moodMessages;
	public static String[] boyMoodMessages = moodMessages;

	/**
	 * Takes three placeholders, so it needs formatThree; with "2", "5" and "30" it reads "2 days,
	 * 5 h, 30 m".
	 */
	public static String ageFormat = "$0 days, $1 h, $2 m";

	public static String[] pauseMenuItems = new String[] { "Resume", "Sound: On", "Help", "Quit" };

	/**
	 * Index into pauseMenuItems: pauseMenuItems[1] is "Sound: On". It must be updated if the menu
	 * order changes.
	 */
	public static int soundPauseItem = 1;

	public static String quitConfirmMessage = "This will quit the game and return you to the main menu\n\nAre you sure?";
	public static String gamePausedTitle = "Game Paused";

	public static String[] mainMenuItems = new String[] { "Wardrobe", "Dance Star", "Get To The Gig", "The Vote", "RockZone", "Suitcase", "Exit" };

	public static String[] optionsMenuItems = new String[] { "Options", "Help", "About", "More Games", "Exit" };
	/**
	 * Index into optionsMenuItems: optionsMenuItems[3] is "More Games".
	 */
	public static int moreGamesIndex = 3;
	public static String[] systemMenuItems = new String[] { "Sound: On", "Reset", "Hibernate" };
	/**
	 * Four graded sound entries here and two on/off entries in soundToggleItems; both begin with
	 * "Sound: On".
	 */
	public static String[] soundLevelItems = new String[] { "Sound: On (high)", "Sound: On (med)", "Sound: On (low)", "Sound: Off" };
	public static String[] soundToggleItems = new String[] { "Sound: On", "Sound: Off" };

public static String noReviewMessage = "Oh Dear! Think you're a superstar already? Grab a Review from RockZone to find out what the critics have to say.\n\nPress Any Key";
	public static String incompleteProfileMessage = "Sorry, enter your name and customise your look first.";

	public static String exitConfirmTitle = "Are you sure you want to exit?";
	public static String exitConfirmMessage = "This will exit the application.\n\nAre you sure?";

	/**
	 * Fills $0, $1 and $2 through formatThree; "\n" breaks the text into lines.
	 */
	public static String aboutFormat = "$0\nVersion $1\nDeveloped by \n $2\n\nwww.gamestudio.example";

	public static String nameSelectHint = "Select your gender and name below.";
	public static String nameEntryHint = "Please give yourself a name for Rock Idol";

	/**
	 * Indices into helpTitles and helpTexts: entry 3 is "Get To The Gig" (mainMenuItems[2]) and
	 * entry 2 is "Dance Star" (mainMenuItems[1]).
	 */
	public static int festivalHelpIndex = 3;
	public static int danceHelpIndex = 2;

	/**
	 * Nine titles, entries 1 to 6 copied from mainMenuItems[0] to [5]. This reads mainMenuItems
	 * during static initialisation, so mainMenuItems must stay declared above; otherwise it is
	 * still null here and class loading fails.
	 */
	public static String[] helpTitles = new String[] { "About Rock Idol", mainMenuItems[0], mainMenuItems[1], mainMenuItems[2], mainMenuItems[3], mainMenuItems[4], mainMenuItems[5], "Controls", "X" };
	/**
	 * Parallel to helpTitles: also nine entries, and each text starts with the title at the same
	 * index followed by a blank line, so both arrays must be edited together. The controls page
	 * keeps a $0 placeholder for format to fill.
	 */
	public static String[] helpTexts = new String[] {
			helpTitles[0] +
					"\n\n" +
					"You are the star of the show! Face the challenges, balance your stats and you'll get to the top! Do badly or neglect your regime and you could go off the rails. " +
					"Find the right balance to become a true Rock Idol!\n\n" +
					"On startup enter your name and gender and customise your appearance in the Wardrobe. " +
					"There are a number of mini-games - the better you perform the more effective the result will be for you as a Rock Idol.\n\n" +
					"Mini-games also earn you RockCredz that you can spend on buying items in the " + GameStrings.shopName + ". " +
					"Different items will affect you in different ways.",
			helpTitles[1] +
					"\n\n" +
					"Give yourself a new look. After you select the combination you will receive RockCredz and your " +
					happinessStat + " and " + egoStat + " will increase but your " + rhythmStat + " will lower too.\n\n",
			helpTitles[2] +
					"\n\n" +
					"Dance to the right moves by pressing the correct number key when it passes over the pads up each side of the screen. After dancing you will receive RockCredz, and it will increase your " +
					rhythmStat + ", " + stardomStat + " and " + egoStat + " level. Press the right soft key during play to pause the game.\n" +
					"At the results screen press the left soft key to return to the main menu or the right soft key to watch the full replay of your moves!",
			helpTitles[3] +
					"\n\n" +
					"The rest of the band have gone missing! Search the area and track them down, but try to avoid the press. " +
					"If you get too close to one they'll follow you around and you won't be able to pick up any more band members while they are talking to you.\n\n" +

					"Keep the band members with you as you lead them to the stage - they will head towards to it when they get near. Pick up the drinks you find around the concert area to keep them following you. This game will let you earn some RockCredz and will increase your Rock Idol's " + happinessStat + " and " + stardomStat + " level but also its " + egoStat + " level. These effects will vary depending on how fast you complete the game i.e. within 3, 4, 5 or 6 minutes.\n\n",

			helpTitles[4] +
					"\n\n" +
					"The Vote puts you up in front of the Rock Idol Judges and gives you access to your status in Rock Idol, including Judge comments." +
					" Each of the statistics in More Info - " +
					egoStat + ", " +
					rhythmStat + ", " +
					stardomStat + " and " +
					happinessStat + " is affected by mini-games, Wardrobe combination or item from the " + mainMenuItems[4] + ".\n",

					helpTitles[5] +
					"\n\n" +
					"The RockCredz you earn from playing the mini-games can be spent on items in the " + GameStrings.shopName + ". " +
					"Check out the description of each item to see what they will do for you.\n\n" +

					"If you have enough RockCredz, " +
					"you can buy an item. Some purchased items can be stored in the suitcase (accessed from the Main Menu) for use later and some take immediate effect.",

			helpTitles[6] +
					"\n\n" +
					"You can access your suitcase from the main menu. It stores items you have bought from the " + mainMenuItems[4] + " for later use.",

			helpTitles[7] +
					"\n\n" +
					"Press up, down, left and right or use the 2, 4, 6 and 8 keys to move highlight through the menu or scroll through pause menu items. " +
					"Press the left soft key, 5 key or center navigation key to Select and right soft key to return Back.\n\n" +
					"When entering your name, use number keys to enter the characters. $0\n\n" +
					mainMenuItems[0] + " - Press the up, down, left and right or use the 2, 4, 6, and 8 keys to scroll through the items. " +
					"Press the left soft key, 5 or center navigation key when you are happy with the combination.\n\n" +
					mainMenuItems[1] + " - Press the corresponding number key when it passes over the pads up each side of the screen. " +
					"Press the right soft key to pause the mini-game and bring up the pause menu. " +
					"Here you can resume and return to the mini-game and change sound volume using standard menu navigation controls. " +
					"Quit allows you to exit the mini-game and return to the the main menu and you are prompted to confirm this. " +
					"Use the left or right soft keys to select Yes or No respectively.\n\n" +
					mainMenuItems[2] + " - Press the up, down, left and right or use the 2, 4, 6, and 8 keys to move around. " +
					"Press the right soft key to pause the mini-game and bring up the pause menu. " +
					"Here you can resume and return to the mini-game and change sound volume using standard menu navigation controls. " +
					"Quit allows you to exit the mini-game and return to the the main menu and you are prompted to confirm this. " +
					"Use the left or right soft keys to select Yes or No respectively.\n\n" +
					mainMenuItems[4] + " - Press the left and right or 4, and 6 keys to scroll through the items. " +
					"If you have enough RockCredz you can press the left soft key, 5 or center navigation key to Buy it or press the right soft key at any time to return Back to the main menu.\n",

			"X"
	};

	/**
	 * Prefix and suffix are meant to sit on either side of a menu option's name, opening and
	 * closing its quotation marks.
	 */
	public static String moreGamesPrefix = "\n\nUse the \"";
	public static String moreGamesSuffix = "\" option on the main menu to purchase more games online.";

	public static String resetDoneMessage = "The game has been reset.";
	/**
	 * The reset and hibernate messages come in pairs: a confirmation question and a message shown
	 * after the action.
	 */
	public static String resetConfirmMessage = "Are you sure you want to reset?\n\n" +
			"(Note. You will lose all items you have bought and RockCredz earned)";
	public static String hibernateDoneMessage = "Your progress has been stored and the game put into sleep mode. Progress will resume when you next start the game.";
	public static String hibernateConfirmMessage = "Hibernate puts the game into sleep mode, this means that you can suspend Rock Idol until you start it up again.\n\nWould you like to hibernate now? (Note. this will exit the application)";

	/**
	 * Five rows whose order matches emptySlotNames (hat, hair, top, bottoms, shoes), holding 7,
	 * 17, 13, 14 and 7 names. Only the outer reference is final; the rows and their elements can
	 * still be changed.
	 */
	public final static String[][] clothingItems = {
			{ "Saint", "The Police", "Sinner",
					"Bandana", "Top Hat", "Trilby Hat", "Baseball Cap" },
					{ "Short Blonde",
						"Long Brunette", "Long Black",
						"Afro",
						"Urban Cut",
						"Black Flattop",
						"Purple Flattop",
						"Pigtails",
						"Blonde Frizzy", "Green Frizzy", "Pink Frizzy",
						"Blonde Mohawk", "Purple Mohawk", "Green Mohawk",
						"Shiny Grey", "Blonde Bob", "Blonde Slick" },
						{ "Guitar Shirt", "Flame Vest", "Brown Coat",
									"Hooded Zip Top",
									"Rock Star Jacket",
									"Hippy Shirt", "Grey Hoodie", "Chain & Belt",
									"Disco Shirt", "Red Vest", "Lightning Vest",
								"Chain & Vest", "Grey Jacket" },
								{
			"Jeans", "Stripy Red", "Hippy Shorts", "Grey Jeans", "Stripy Tracksuit",
			"Black Leather", "Purple Baggy", "Green Baggy", "Grey Shorts",
			"White Studded", "Blue Studded", "Dark Khakis", "Thong",
			"Dark Baggy"
								},
								{
			"Pink Suede", "Black Trainers", "Cowboy Boots",
			"Green Sneakers", "Socks", "Red and White Shoes",
			"Red Boots"
								}

	};

	/**
	 * One entry per row of clothingItems, at the same index.
	 */
	public static final String[] emptySlotNames = new String[] { "No Hat",
		"No Hair", "No Top", "No Bottoms", "No Shoes" };

	/** praise messages */
	public final static String[] praiseMessages = new String[] { "Good Style!!",
			"Nice Clobber!!",
			"Sharp Outfit!!",
			"Snazzy Clothes!!",
			"Love the Hair!!", "Rocker!!", "Cool Gear", "Looking Good!!" };

	/**
	 * arrival messages.
	 */
	public final static String[] arrivalMessages = new String[] { "Yeah that was quick!",
			"We made it!",
			"Got there in the end",
			"Just in time", "Oh no, we're late" };

	/**
	 * message shown in dialog when game is paused
	 */
	public static String pausedPromptMessage = "Game Paused\n\nPress 5 or center navigation key to continue";

	/** feedback messages */
	public static String[] rhythmFeedback = new String[] {
			"You got no Rhythm, man! Play the Dance game.",
			"Need to work on your Rhythm! Practice your Dance moves.",
			"Not bad! Still need some practice.",
			"You got the Rhythm, man!"
	};

	/**
	 * Four entries running from weakest to strongest praise, like rhythmFeedback.
	 */
	public static String[] starFeedback = new String[] {
			"Not doing too well, I'm afraid.",
			"Keep at it, you'll be a star!",
			"Nearly there, baby!",
			"You got it all, honey! You're a Star!"
	};

	/**
	 * Runs the other way from starFeedback: the first entry is the most approving and the last the
	 * most critical.
	 */
	public static String[] egoFeedback = new String[] {
			"Dude, you're cool!",
			"You're Ok kid. Watch the Ego though.",
			"Think you're number one already?",
			"Woah! Lose the attitude!"
	};

	/**
	 * formats string 'format' by replacing $0 with arg0
	 *
	 * @param format
	 *            substitution string
	 * @param arg0
	 *            to replace $0
	 * @return formatted string
	 */
	public static String format(String format, String arg0) {
		// Only the first "$0" is replaced; a second "$0" in the same format string stays as it is.
		return replaceFirst(format, "$0", arg0);
	}

	/**
	 * formats string 'format' by replacing $0 with arg0 and $1 with arg1
	 *
	 * @param format
	 *            substitution string
	 * @param arg0
	 *            to replace $0
	 * @param arg1
	 *            to replace $1
	 * @return formatted string
	 */
	public static String formatTwo(String format, String arg0, String arg1) {
		// $0 is filled first and the search for $1 runs on that result, so the order of the two
		// calls is fixed.
		return replaceFirst(replaceFirst(format, "$0", arg0), "$1", arg1);
	}

	/**
	 * formats string 'format' by replacing $0 with arg0, $1 with arg1, etc.
	 *
	 * @param format
	 *            substitution string
	 * @param arg0
	 *            to replace $0
	 * @param arg1
	 *            to replace $1
	 * @param arg2
	 *            to replace $2
	 * @return formatted string
	 */
	public static String formatThree(String format, String arg0, String arg1, String arg2) {
		// Fills $0, then $1, then $2, each step working on the previous result; a placeholder
		// missing from the format string is skipped, and the string is returned unchanged.
		return replaceFirst(replaceFirst(replaceFirst(format, "$0", arg0), "$1", arg1), "$2", arg2);
	}

	/**
	 * Replaces the first occurrence of a substring in a string with a new
	 * string. Allows for a null value where no text should be inserted.
	 *
	 * @param source
	 *            the original source string
	 * @param find
	 *            text to replace
	 * @param replace
	 *            replacement string
	 * @return substituted string or original string if 'find' was not found
	 */
	private static String replaceFirst(String source, String find, String replace) {
		// indexOf returns -1 when find is absent, which sends control to the unchanged return
		// below.
		int index = source.indexOf(find);
		if (index >= 0) {
			// Copies everything before the match. A null replace appends nothing, which simply
			// removes the placeholder.
			StringBuffer sb = new StringBuffer( source.substring(0, index) );
			if (replace != null)
				sb.append(replace);
			// Continues from just past the match. For "(you own $0)" with "3", the index is 9, the
			// prefix is "(you own ", substring(11) is ")", and the result is "(you own 3)".
			sb.append( source.substring( index + find.length() ) );
			return sb.toString();
		}
		return source;
	}

}
