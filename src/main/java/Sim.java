/*
 * Simulates a character whose four stats (happiness, ego, fitness and stardom) sit on a 0 to
 * 1,000,000 scale and fall once per tick on a background thread, more slowly between 21:00 and
 * 07:00. Actions, purchases and item use raise or lower stats through the add methods, and each
 * change ends in updateState, which turns the stats and the clock hour into a state code.
 * toByteArray and load carry the same fields in the same order, and load replays the ticks missed
 * since lastSimTime. No tick decay happens until a gender is set.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

public class Sim implements Runnable
{
    /**
     * Six labels, one for each state code 0 to 5 listed below; the not-born code 0 shares the
     * first happy label.
     */
    public static final String[] moods = {"happy", "happy", "angry", "burnout", "bored", "sleep"};

    /**
     * 20,000 ms gives 86,400,000 / 20,000 = 4320 ticks per day, which the constructor uses to size
     * the decay steps.
     */
    private int tickMillis = 1000 * 20; // number of milliseconds in a tick
    private boolean paused = false;
    private Thread t = null; // simulator thread
    
    // 0 - Not Born
    // 1 - Happy
    // 2 - Angry
    // 3 - Burnout
    // 4 - Bored
    // 5 - Sleeping
    private int state = 0;
    
    // sim data
    private String name = "";
    private int age = 0;
    private int gender = -1;
    /**
     * Stats run from 0 to 1,000,000; the add methods clamp both ends, while simulate only clamps
     * at zero because decay never raises a value.
     */
    private int happiness = 800000;
    private int ego = 100000;
    private int fitness = 700000;
    private int stardom = 200000;
    private int money = 100;
    
    // decay
    private int happinessDecay = 0;
    private int egoDecay = 0;
    private int fitnessDecay = 0;
    private int stardomDecay = 0;
    
    // kept at state between runs
    private long bornTime = 0;
    private long lastSimTime = 0;
    private boolean hibernated = false;
    private boolean restored = false;
    /**
     * Count of each shop item owned, indexed by shop position; load and toByteArray also assume
     * exactly 40 slots.
     */
    private int[] owned = new int[40];
    
    public Sim()
    {
        bornTime = System.currentTimeMillis();
        
        // ticks per day
        int msPerDay = 1000 * 60 * 60 * 24;
        // With 4320 ticks per day, happiness falls by 1,000,000 / 8640 = 115 per daytime tick,
        // stardom and fitness by 77, and ego by 57.
        int ticksPerDay = msPerDay / tickMillis;
        happinessDecay = 1000000 / (ticksPerDay * 2);
        stardomDecay = 1000000 / (ticksPerDay * 3);
        egoDecay = 1000000 / (ticksPerDay * 4);
        fitnessDecay = 1000000 / (ticksPerDay * 3);

        for (int i = 0; i < owned.length; i++)
        {
            owned[i] = 0;
        }
    } 
    
	// simulate a single tick
	public void tick()
	{
	    simulate(1, 0);
	}

	// simulate multiple ticks, and lets maintain the time as we do this
	public void simulate(int ticks, long startTime)
	{
	    // grab the current time
	    Calendar timestamp = Calendar.getInstance();
	    
	    // don't do any tick processing if we don't have a gender yet
	    if (gender == -1)
	    {
	        return;
	    }
	    
	    // Replays use hours advanced from startTime, so missed night ticks decay slowly; a single
	    // live tick reads the current clock instead.
	    if (ticks > 1)
        {
            // startTime has the last sim time
            timestamp.setTime(new Date(startTime));
            
            int hour = timestamp.get(Calendar.HOUR_OF_DAY);
            int mins = timestamp.get(Calendar.MINUTE);
            int secs = timestamp.get(Calendar.SECOND);            
            
            for (int i = 0; i < ticks; i++)
            {
                // increment a tick
                secs += tickMillis / 1000;
                
                // fix secs to minutes
                if (secs >= 60)
                {
                    // One subtraction is enough only while a tick is shorter than 60 seconds.
                    secs -= 60;
                    mins ++;
                }
                
                // fix mins to hours
                if (mins >= 60)
                {
                    mins -= 60;
                    hour ++;
                }
                
                // fix hours to days
                if (hour >= 24)
                {
                    // Only the hour of day matters for decay, so the day count is not tracked.
                    hour = 0;
                }
                
                // process the hour
                if (hour < 21 && hour >= 7)
                {
                    // Daytime hours 7 to 20 apply the full decay step.
                    stardom -= stardomDecay;
                    happiness -= happinessDecay;
                    ego -= egoDecay;
                    fitness -= fitnessDecay;
                }
                else
                {
                    // Night applies a quarter step, for example 115 >> 2 = 28 for happiness.
                    stardom -= stardomDecay >> 2;
                    happiness -= happinessDecay >> 2;
                    ego -= egoDecay >> 2;
                    fitness -= fitnessDecay >> 2;
                }
            }
        }
	    else
	    {
	        if (timestamp.get(Calendar.HOUR_OF_DAY) < 21 && timestamp.get(Calendar.HOUR_OF_DAY) >= 7)
	        {
	            stardom -= stardomDecay;
	            happiness -= happinessDecay;
	            ego -= egoDecay;
	            fitness -= fitnessDecay;
	        }
	        else
	        {
	            stardom -= stardomDecay >> 2;
	            happiness -= happinessDecay >> 2;
	            ego -= egoDecay >> 2;
	            fitness -= fitnessDecay >> 2;
	        }
	    }

	    // Floors each stat at zero after decay; there is no upper check because decay only
	    // subtracts.
	    if (happiness < 0)
        {
            happiness = 0;
        }

        if (ego < 0)
        {
            ego = 0;
        }

        if (fitness < 0)
        {
            fitness = 0;
        }

        if (stardom < 0)
        {
            stardom = 0;
        }
        
        updateState();
	}
	
	/**
	 * Checks run in priority order: angry wins over burnout, which wins over bored, and the
	 * night-hour sleep check overrides them all. For example, stardom 150,000, happiness 250,000
	 * and fitness 500,000 give 4 at 15:00 but 5 at 22:00. Any call leaves state at 1 or higher, so
	 * 0 is only restored by reset.
	 */
	public void updateState()
	{
		Calendar timeStamp = Calendar.getInstance();

		// default
		state = 1;

		// angry?
		if (ego >= 700000 && fitness >= 700000)
			state = 2;

		// burnout?
		else if (fitness < 100000)
			state = 3;

		// bored?
		else if (stardom <= 200000 && happiness <= 300000)
			state = 4;

		// sleeping?
		if (timeStamp.get(Calendar.HOUR_OF_DAY) >= 21 || timeStamp.get(Calendar.HOUR_OF_DAY) < 7)
			state = 5;
	}

	// reset the simulation
	public void reset()
	{
	    // Clearing the thread reference makes the old loop exit after its sleep and lets start
	    // below create a fresh thread.
	    stop();
	    
	    // sim data
	    state = 0;
	    name = "";
	    age = 0;
	    gender = -1;
	    happiness = 800000;
	    ego = 100000;
	    fitness = 700000;
	    stardom = 200000;
	    money = 100;
	    
	    // kept at state between runs
	    hibernated = false;
	    bornTime = System.currentTimeMillis();
	    lastSimTime = 0;
	    for (int i = 0; i < owned.length; i++)
        {
            owned[i] = 0;
        }
	    
	    // Persists the blank character before the new thread starts ticking.
	    saveGame();
	    
	    start();
	}

	public void perform(int performance)
	{
		// Each stat rises by performance / 10 percentage points, so a performance of 50 adds 5
		// points, which is 50,000 on the stat scale.
		addEgo(performance / 10);
		addFitness(performance / 10);
		addStardom(performance / 10);
		updateState();
	}

	public void party(int performance)
	{
		// Fixed effects: ego and happiness each gain 5 points and fitness loses 10.
		addEgo(5);
		addFitness(-10);
		addHappiness(5);
		updateState();
	}

	public void chat(int performance)
	{
		addEgo(performance / 20);
		addStardom(performance / 10);
		addHappiness(performance / 20);
		updateState();
	}
	
	// getters
    public int getState() { return state; }
	public String getName() { return name; }
	public int getGender() { return gender; }
	/**
	 * Any gender other than 1, including the unset -1, reads as "boy".
	 */
	public String getGenderName()
	{
		if (gender == 1)
			return "girl";

		return "boy";
	}
	
	public String getElapsedText()
	{
	    // pretty up the age
	    long age = (System.currentTimeMillis() - bornTime) / 1000;
	    // For 90,061 elapsed seconds this gives 1 day, then (90,061 − 86,400) / 3600 = 1 hour,
	    // then (3661 − 3600) / 60 = 1 minute; the local age shadows the field.
	    long days = age / 86400;
	    long hours = age - days * 24 * 60 * 60;
	    hours /= 3600;
	    long minutes = age - days * 24 * 60 * 60 - hours * 60 * 60;
	    minutes /= 60;
	    
	    return GameStrings.formatThree(GameStrings.ageFormat, Long.toString(days),
	            Long.toString(hours), Long.toString(minutes));
	}

	// value is returned zero based
	public int fractionOfEgo(int interval)
	{
		// Scales the stat into the range 0 to interval, for example 550,000 × 4 / 1,000,000 = 2;
		// interval must stay at or below 2147 so the product fits in an int.
		return (ego * interval) / 1000000;
	}

	public int fractionOfHappiness(int interval)
	{
		return (happiness * interval) / 1000000;
	}
	
	public int fractionOfStardom(int interval)
    {
        return (stardom * interval) / 1000000;
    }
	
	public int fractionOfFitness(int interval)
    {
        return (fitness * interval) / 1000000;
    }

	// setters
	public void setName(String name)
	{
		this.name = name;
	}

	public void setGender(int gender)
	{
		// Any value other than -1 turns on tick decay and makes isBorn true.
		this.gender = gender;
		updateState();
	}

	// adjustments
	public void addFitness(int level)
	{
		// level is in percentage points: level -10 becomes 1,000,000 × -10 / 100 = -100,000; the
		// multiplication happens first, so level must stay within ±2147.
		fitness += (1000000 * level/100);

		if (fitness > 1000000)
			fitness = 1000000;
		
		if (fitness < 0)
			fitness = 0;

		updateState();
	}
	
	public void addStardom(int level)
    {
	    stardom += (1000000 * level/100);

        if (stardom > 1000000)
            stardom = 1000000;
        
        if (stardom < 0)
            stardom = 0;

        updateState();
    }

	public void addEgo(int level)
	{
		ego += (1000000 * level/100);

		if (ego > 1000000)
			ego = 1000000;

		if (ego < 0)
			ego = 0;

		updateState();
	}

	public void addHappiness(int level)
	{
		happiness += (1000000 * level/100);

		if (happiness > 1000000)
			happiness = 1000000;

		if (happiness < 0)
			happiness = 0;

		updateState();
	}
	
	public void hibernate()
	{
        // The flag is set before saving so the stored record tells load to skip the time spent
        // hibernated.
        hibernated = true;
        saveGame();
        stop();
    }
	
	public int getMoney()
	{
	    return money;
	}
	
	public void addMoney(int amount)
	{
	    money += amount;
	}
	
	// get access to the product
	public void buyItem(int index, int cost)
	{
	    money -= cost;
	    // index must lie from 0 to 39.
	    owned[index] += 1;
	}
	
	public int getOwnedCount(int i)
	{
	    return owned[i];
	}
	
	public Item getOwnedItem(int i)
	{
	    // i counts only item kinds with a positive count, in shop order: with owned starting [0,
	    // 2, 0, 1], i = 1 maps to shop slot 3. The result is null when fewer kinds are owned.
	    int ownedIndex = 0;
	    for (int x = 0; x < owned.length; x++)
	    {
	        if (owned[x] > 0)
	        {
	            ownedIndex ++;
	            if (ownedIndex - 1 == i)
	            {
	                return (Item)UiUtil.shopItems.elementAt(x);
	            }
	        }
	    }
	    
	    return null;
	}
	
	public int getOwnedIndex(int i)
    {
	    int ownedIndex = 0;
	    for (int x = 0; x < owned.length; x++)
        {
            if (owned[x] > 0)
            {
                ownedIndex ++;
                if (ownedIndex - 1 == i)
                {
                    return x;
                }
            }
        }
	    
        // Falls back to 0 when i is out of range, which is also a valid shop index.
        return 0;
    }

	// count the number of unique item kinds you have
	public int countOwnedKinds()
	{
	    int count = 0;
	    for (int i = 0; i < owned.length; i++)
        {
            if (owned[i] > 0)
            {
                count ++;
            }
        }
	    return count;
	}
	
	// use the product, returns number left
	public int useItem(int i)
	{
	    // get the Item
	    Item item = getOwnedItem(i);
	    
	    // get the correct index into the shop that this item should be
	    int shopIndex = getOwnedIndex(i);
	    
	    // if they have one
	    if (owned[shopIndex] > 0)
	    {
	        // A non-usable item is neither consumed nor applied, so the returned count stays the
	        // same.
	        if(item.usable)
	        {
		        // reduce by one
		        owned[shopIndex] -= 1;
		        
		        // adjust sim stats
		        addStardom(item.stardomBoost);
		        addEgo(item.egoBoost);
		        addHappiness(item.happinessBoost);
		        addFitness(item.fitnessBoost);
	        }
	    }
	    
	    updateState();
	    
	    // return how many they have left
	    return owned[shopIndex];
	}

	// implementation of runnable
	public void start()
	{
		// Does nothing while a thread is already registered, so repeated calls never start a
		// second loop.
		if (t == null)
		{
			t = new Thread(this);
			t.start();
		}
	}
	
	public void stop()
	{
		// Does not interrupt the thread; the loop notices the cleared reference only after its
		// current sleep, within one tick.
		t = null;
	}

	public void run()
	{
		Thread x = Thread.currentThread();
		
		// Runs only while this thread is still the registered one, so stop or a new start retires
		// it.
		while (t == x)
		{
		    if (!paused)
            {
                // Recorded before each tick so a later load replays only ticks after this moment.
                lastSimTime = System.currentTimeMillis();

    		    // do a tick
                tick();
                System.gc();
            }

			try
			{
				Thread.sleep(tickMillis);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	/**
	 * Field order here must match load exactly; note that fitness is written before ego. On an
	 * exception the bytes written so far are still returned.
	 */
	public byte[] toByteArray()
	{	    
	    ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
	    DataOutputStream writer = new DataOutputStream(byteArrayStream);
	    
	    try
	    {
    	    writer.writeUTF(name);
    	    writer.writeInt(age);
    	    writer.writeInt(gender);
    	    writer.writeInt(happiness);
    	    writer.writeInt(fitness);
    	    writer.writeInt(ego);
    	    writer.writeInt(stardom);
    	    writer.writeLong(bornTime);
    	    writer.writeLong(lastSimTime);
    	    writer.writeBoolean(hibernated);
    	    writer.writeInt(money);
    	    
    	    for (int i = 0; i < 40; i++)
    	    {
    	        writer.writeInt(owned[i]);
    	    }
    	    
	    }
	    catch (Exception e)
	    {
	    }
	    
	    return byteArrayStream.toByteArray();
	}

	public void load(byte[] bytes)
	{
	    // A null record leaves the current state untouched.
	    if (bytes == null)
	        return;
	    
	    DataInputStream reader = new DataInputStream(new ByteArrayInputStream(bytes));
	    
	    try
	    {
	        name = reader.readUTF();
	        age = reader.readInt();
	        gender = reader.readInt();
	        happiness = reader.readInt();
	        fitness = reader.readInt();
	        ego = reader.readInt();
	        stardom = reader.readInt();
	        bornTime = reader.readLong();
	        lastSimTime = reader.readLong();
	        hibernated = reader.readBoolean();
	        money = reader.readInt();
	        
	        // A short record leaves the later slots at zero because the exception is swallowed.
	        owned = new int[40];
	        for (int i = 0; i < 40; i++)
            {
                owned[i] = reader.readInt();
            }
	    }
	    catch (Exception e)
	    {
	    }
	    
	    // Shifts bornTime and lastSimTime forward by the whole gap, so time spent hibernated
	    // counts toward neither age nor decay. Leaving it at 10:00 and loading at 12:00 adds two
	    // hours to bornTime, and the replay below then finds no missed ticks.
	    if (hibernated)
	    {
	        // compute the amount of time between lastSimTime and now
	        long timeDifference = System.currentTimeMillis() - lastSimTime;
	        bornTime += timeDifference;
            lastSimTime += timeDifference;
	        hibernated = false;
	        restored = true;
	    }
	    else
	    {
	        restored = false;
	    }

        // if the user has selected a gender
        // run the simulator to make up for the time difference
        if (gender != -1)
        {
            // compute the amount of time between lastSimTime and now
            long timeDifference = System.currentTimeMillis() - lastSimTime;
            
            // A gap of 130,000 ms replays 6 ticks; the leftover 10,000 ms is dropped because
            // lastSimTime is reset to now below.
            if (timeDifference >= tickMillis)
            {                
               // we have missed ticks, recompute the sims ;)
                int difTicks = (int)(timeDifference / tickMillis);
                
                // simulate will also set the right state
                simulate(difTicks, lastSimTime);
            }    
        }

	    // update
	    lastSimTime = System.currentTimeMillis();
	}
	
	/**
	 * Reads the same "simdata" record key that saveGame writes.
	 */
	public void loadGame()
    {
        try
        {
            if (SaveStore.exists("simdata"))
            {
                load(SaveStore.loadRecord("simdata"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	public void saveGame()
    {
        try
        {
            SaveStore.saveRecord(toByteArray(), "simdata");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	public String toString()
	{
		// Lists the core stats and timestamps; state and owned items are not included.
		return "Name: " + name + "\n"
			+ "Age: " + age + "\n"
			+ "Gender: " + gender + "\n"
			+ "Happiness: " + happiness + "\n"
			+ "Fitness: " + fitness + "\n"
			+ "Stardom: " + stardom + "\n"
			+ "Ego: " + ego + "\n"
			+ "Born @ " + bornTime + "\n"
			+ "Last Sim @ " + lastSimTime + "\n"
			+ "Money: " + money
			;
	}
	
	public boolean isBorn()
	{
	    // A character counts as born once any gender other than -1 has been set or loaded.
	    if (gender == -1)
	    {
	        return false;
	    }
	    
	    return true;
	}

}
