/*
 * Renders text from bitmap glyph sheets onto a MIDP Graphics, and measures and word-wraps it. The
 * constructor loads a main sheet of four glyph rows and a second sheet of six rows of extra
 * glyphs. Each sheet has a text file of comma-separated glyph widths, from which x offsets into
 * the sheet are summed. '$key=value' lines in either file set spacing and offset fields that both
 * sheets share. drawString maps each char to a row and a slot, clips the Graphics to that glyph's
 * cell and draws the whole sheet shifted so that only the glyph shows. charWidth uses the same
 * mapping to give advances, and stringWidth, wrapText and breakWord are built on it.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing and measuring need the main sheet and its widths file to have loaded. If the main image
 * fails to load, the width arrays stay null and any call that looks up a glyph throws
 * NullPointerException.
 */
public class BitmapFont {

    /**
     * Pixel width of each of the 26 uppercase glyphs, indexed by c - 'A'. The matching Offsets
     * array holds each glyph's left x inside its sheet row, and every Widths/Offsets pair below
     * uses this same layout.
     */
    private int[] upperWidths;    
    private int[] upperOffsets;    
    private int[] lowerWidths;
    private int[] lowerOffsets;
    /**
     * Seventeen slots: '0'..'9' followed by ':' ';' '<' '=' '>' '?' '@', the chars that lie
     * between the digits and 'A'.
     */
    private int[] digitWidths;
    private int[] digitOffsets;
    /**
     * Twenty-six slots shared by several char ranges: '!'..'/' fill 0..14, '['..'`' fill 15..20,
     * '{'..'~' fill 21..24 and char 163 takes 25.
     */
    private int[] symbolWidths;
    private int[] symbolOffsets;
    /**
     * Foreign rows 1 to 5 have 13 slots each and cover chars 191..255 in order, 13 to a row. Row 6
     * has 9 slots for chars that drawString and charWidth map one by one.
     */
    private int[] row1Widths;
    private int[] row1Offsets;
    private int[] row2Widths;
    private int[] row2Offsets;
    private int[] row3Widths;
    private int[] row3Offsets;
    private int[] row4Widths;
    private int[] row4Offsets;
    private int[] row5Widths;
    private int[] row5Offsets;
    private int[] row6Widths;
    private int[] row6Offsets;
    /**
     * Main sheet with four glyph rows stacked top to bottom: uppercase, lowercase, digits,
     * symbols. Row k starts at y = k * (height + 1), so one pixel separates neighbouring rows.
     */
    private Image fontImage = null;
    /**
     * Row height of the main sheet. drawString also uses it as the line advance for '\n' and as
     * the height of each background band.
     */
    private int height;
    /**
     * Advance for ' '. Unlike glyph advances, fontSpacing is not added to it, in drawString or in
     * charWidth.
     */
    private int spaceWidth = 4;
    private int colour = 0x000000;
    /**
     * Screen pixels added after every main-sheet glyph. charWidth includes it, so measured widths
     * match drawn advances.
     */
    private int fontSpacing = 1;
    /**
     * Gap between neighbouring glyphs inside the main sheet. It is used only when loadFont sums
     * offsets, so a '$' line must come before the symbols row to affect them.
     */
    private int pngCharSpacing = 1;    
    private int baseline = 0;
    /**
     * Stays null when the foreign sheet fails to load. In that case drawString prints a warning
     * and charWidth returns 0 for every char outside the main sheet's ranges.
     */
    private Image foreignFontImage = null;
    /**
     * Foreign glyph cells are clipped and drawn this many pixels above the y used for main-sheet
     * glyphs.
     */
    private int baselineOffset = 0;
    /**
     * Row height of the foreign sheet, derived in loadForeignFont from six rows with one-pixel
     * gaps.
     */
    private int foreignHeight = 0;
    /**
     * Defaults to 0, unlike the main sheet's gap of 1, so foreign glyphs are taken as packed edge
     * to edge unless a setting says otherwise.
     */
    private int foreignPngCharSpacing = 0;
    private int foreignFontSpacing = 1;
    /**
     * Culling bounds for drawString. A glyph is drawn only when its left x lies in -15..clipRight
     * and its y lies in offsetY - height .. offsetY + clipSpan.
     */
    private int offsetY = 0;
    private int clipRight = 1000;
    private int clipSpan = 1000;
    /**
     * Turns on the load and setting messages. Load failures and invalid settings are printed
     * whatever its value.
     */
    private boolean verbose = true;

    /**
     * Each resource path gets a leading '/'. For example, "fonts/small" gives "/fonts/small.png",
     * "/fonts/small.dat", "/fonts/small.foreign.png" and "/fonts/small.foreign.dat".
     */
    public BitmapFont(String fontName) {
        String fontFileName = fontName + ".png";
        if (fontFileName.startsWith("/") == false) fontFileName = "/" + fontFileName;

        String dataFileName = fontName + ".dat";
        if (dataFileName.startsWith("/") == false) dataFileName = "/" + dataFileName;

        String foreignFontFileName = fontName + ".foreign.png";
        if (foreignFontFileName.startsWith("/") == false) foreignFontFileName = "/" + foreignFontFileName;

        String foreignDataFileName = fontName + ".foreign.dat";
        if (foreignDataFileName.startsWith("/") == false) foreignDataFileName = "/" + foreignDataFileName;

        // Order matters because both loaders write the same setting fields. A key set in the
        // foreign .dat overrides the same key from the main .dat, and foreign_* keys placed in the
        // main .dat are already in effect when the foreign offsets are computed.
        loadFont(fontFileName, dataFileName);
        loadForeignFont(foreignFontFileName, foreignDataFileName);
    }
    

    /**
     * After any blank, '#' or '$' lines, the .dat must hold four comma-separated rows: uppercase,
     * lowercase, digits, symbols. Too few rows makes elementAt throw
     * ArrayIndexOutOfBoundsException. An empty or non-numeric entry makes parseInt throw
     * NumberFormatException. Both exceptions escape to the constructor.
     */
    private void loadFont(String imageFileName, String widthsFileName) {
        if (verbose == true) System.out.println("Loading font " + imageFileName + " ...");

        try {
            //load in the font bitmap png
            fontImage = Image.createImage(imageFileName);
        } catch (Exception e) {
            // Returning here happens before any array is created, so every main width and offset
            // array stays null.
            System.out.println("Unable to load font resource: " + imageFileName);
            return;
        }
        // '-' binds tighter than '>>', so this is (imageHeight - 3) / 4: four rows plus three
        // one-pixel gaps. A 43-pixel sheet gives rows 10 pixels tall, starting at y 0, 11, 22 and
        // 33.
        height = fontImage.getHeight()-3 >> 2;
        baseline = height;

        //Create a Vector of Strings, one for each line of text in the .dat file
        Vector lines = BitmapFont.split("\n", readTextResource(widthsFileName));

        // The four skip loops below share lineNum, and each resumes just after the row the
        // previous step consumed. Every offset is computed only after the symbols row is read, so
        // a '$' line anywhere before that row is already applied. Lines after the symbols row are
        // never read.
        int lineNum = 0;   

        //skip comment and empty lines at start of the file
        while (true) {
            String line = (String)lines.elementAt(lineNum);
            // A '$' line is applied as a setting and also skipped, so settings may sit between the
            // width rows as well as before them.
            if (line.length() == 0 || line.startsWith("#") || line.startsWith("$")) {
                if (line.startsWith("$")) parseSetting((String)lines.elementAt(lineNum));
                lineNum++;
            } else {
                break;
            }
        }

        //Upper case
        //Split the row at the commas
        Vector upperWidthsVec = BitmapFont.split(",", (String)lines.elementAt(lineNum++));

        //skip comment and empty lines
        while (true) {
            String line = (String)lines.elementAt(lineNum);
            if (line.length() == 0 || line.startsWith("#") || line.startsWith("$")) {
                if (line.startsWith("$")) parseSetting((String)lines.elementAt(lineNum));
                lineNum++;
            } else {
                break;
            }
        }

        //Lower case
        //Split the row at the commas
        Vector lowerWidthsVec = BitmapFont.split(",", (String)lines.elementAt(lineNum++));

        //skip comment and empty lines
        while (true) {
            String line = (String)lines.elementAt(lineNum);
            if (line.length() == 0 || line.startsWith("#") || line.startsWith("$")) {
                if (line.startsWith("$")) parseSetting((String)lines.elementAt(lineNum));
                lineNum++;
            } else {
                break;
            }
        }

        //Numbers
        //Split the row at the commas
        Vector digitWidthsVec = BitmapFont.split(",", (String)lines.elementAt(lineNum++));

        //skip comment and empty lines
        while (true) {
            String line = (String)lines.elementAt(lineNum);
            if (line.length() == 0 || line.startsWith("#") || line.startsWith("$")) {
                if (line.startsWith("$")) parseSetting((String)lines.elementAt(lineNum));
                lineNum++;
            } else {
                break;
            }
        }

        //Symbols
        //Split the row at the commas
        Vector symbolWidthsVec = BitmapFont.split(",", (String)lines.elementAt(lineNum++));



        //initialise the storage arrays
        upperWidths = new int[26];
        // These sizes cap how many entries each row may give: 26 for each letter row, 17 for the
        // digit row and 26 for symbols. Extra entries are dropped with a warning, and uncovered
        // slots keep width and offset 0.
        upperOffsets = new int[26];
        lowerWidths = new int[26];
        lowerOffsets = new int[26];
        digitWidths = new int[17];
        digitOffsets = new int[17];
        symbolWidths = new int[26];
        symbolOffsets = new int[26];


        //set default values for the width and offset array elements
        for (int i=0 ; i < upperWidths.length ; i++) {
            upperWidths[i] = upperOffsets[i] = 0;
        }
        for (int i=0 ; i < lowerWidths.length ; i++) {
            lowerWidths[i] = lowerOffsets[i] = 0;
        }
        for (int i=0 ; i < digitWidths.length ; i++) {
            digitWidths[i] = digitOffsets[i] = 0;
        }
        for (int i=0 ; i < symbolWidths.length ; i++) {
            symbolWidths[i] = symbolOffsets[i] = 0;
        }


        //extract the upper case character widths
        int index = 0;
        // Running x position within the sheet row. Each glyph's offset is the sum of all earlier
        // widths plus one pngCharSpacing per earlier glyph, so widths 5, 6, 4 with spacing 1 give
        // offsets 0, 6, 13.
        int widthsVecIndex = 0;
        Enumeration upperElements = upperWidthsVec.elements();
        while (upperElements.hasMoreElements()) {
            // Reading stops at the array length, so surplus widths never index past the array.
            if (index < upperWidths.length) {
                upperWidths[index] = Integer.parseInt(((String)upperElements.nextElement()).trim());
                upperOffsets[index] = widthsVecIndex;
                widthsVecIndex+=upperWidths[index++] + pngCharSpacing;
            } else {
                if (verbose == true) System.out.println("Warning: Too many character widths defined for uppercase characters");
                break;
            }
        }

        // Slots with no width keep 0. Their chars then draw nothing and advance x by fontSpacing
        // alone.
        if (index < upperWidths.length) {
            if (verbose == true) System.out.println("Warning: Missing " + (upperWidths.length - index)  + " character definitions for uppercase characters");
        }


        //extract the lower case character widths
        index = 0;
        // Each row restarts at x 0, because every row of the sheet begins at its left edge.
        widthsVecIndex = 0;
        Enumeration lowerElements = lowerWidthsVec.elements();
        while (lowerElements.hasMoreElements()) {
            if (index < lowerWidths.length) {
                lowerWidths[index] = Integer.parseInt(((String)lowerElements.nextElement()).trim());
                lowerOffsets[index] = widthsVecIndex;
                widthsVecIndex+=lowerWidths[index++] + pngCharSpacing;
            } else {
                if (verbose == true) System.out.println("Warning: Too many character widths defined for lowercase characters");
                break;
            }
        }

        if (index < lowerWidths.length) {
            if (verbose == true) System.out.println("Warning: Missing " + (lowerWidths.length - index)  + " character definitions for lowercase characters");
        }


        //extract the digit character widths
        index = 0;
        widthsVecIndex = 0;
        Enumeration digitElements = digitWidthsVec.elements();
        while (digitElements.hasMoreElements()) {
            if (index < digitWidths.length) {
                digitWidths[index] = Integer.parseInt(((String)digitElements.nextElement()).trim());
                digitOffsets[index] = widthsVecIndex;
                widthsVecIndex+=digitWidths[index++] + pngCharSpacing;
            } else {
                if (verbose == true) System.out.println("Warning: Too many character widths defined for number characters");
                break;
            }
        }

        if (index < digitWidths.length) {
            if (verbose == true) System.out.println("Warning: Missing " + (digitWidths.length - index)  + " character definitions for number characters");
        }


        //extract the symbol character widths
        index = 0;
        widthsVecIndex = 0;
        Enumeration symbolElements = symbolWidthsVec.elements();
        while (symbolElements.hasMoreElements()) {
            if (index < symbolWidths.length) {
                symbolWidths[index] = Integer.parseInt(((String)symbolElements.nextElement()).trim());
                symbolOffsets[index] = widthsVecIndex;
                widthsVecIndex+=symbolWidths[index++] + pngCharSpacing;
            } else {
                if (verbose == true) System.out.println("Warning: Too many character widths defined for symbol characters");
                break;
            }
        }

        if (index < symbolWidths.length) {
            if (verbose == true) System.out.println("Warning: Missing " + (symbolWidths.length - index)  + " character definitions for symbol characters");
        }

        lines = null;
        upperWidthsVec = null;
        lowerWidthsVec = null;
        digitWidthsVec = null;
        symbolWidthsVec = null;
    }



    /**
     * Follows loadFont for the six-row foreign sheet. If the image is missing it returns early and
     * leaves foreignFontImage null, so drawString and charWidth skip every foreign lookup. Once
     * the image has loaded, a missing or short .dat, or a bad entry, throws out of the
     * constructor.
     */
    private void loadForeignFont(String imageFileName, String widthsFileName) {
        if (verbose == true) System.out.println("Loading foreign font " + imageFileName + " ...");

        try {
            //load in the font bitmap png
            foreignFontImage = Image.createImage(imageFileName);
        } catch (Exception e) {
            System.out.println("Unable to load foreign font resource: " + imageFileName);
            return;
        }
        // Six rows with five one-pixel gaps. A 65-pixel sheet gives (65 - 5) / 6 = 10, with row k
        // starting at y = k * 11. Integer division drops any remainder.
        foreignHeight = (foreignFontImage.getHeight() - 5) / 6;

        //Create a Vector of Strings, one for each line of text in the .dat file
        Vector lines = BitmapFont.split("\n", readTextResource(widthsFileName));


        // Same scheme as the main loader. Settings found here overwrite the shared fields,
        // including main-font ones such as font_spacing, because this file is parsed second.
        int lineNum = 0;

        //skip comment and empty lines at start of the file
        while (true) {
            String line = (String)lines.elementAt(lineNum);
            if (line.length() == 0 || line.startsWith("#") || line.startsWith("$")) {
                if (line.startsWith("$")) parseSetting((String)lines.elementAt(lineNum));
                lineNum++;
            } else {
                break;
            }
        }

        //First row
        //Split the row at the commas
        Vector row1VecTmp = BitmapFont.split(",", (String)lines.elementAt(lineNum++));

        //skip comment and empty lines
        while (true) {
            String line = (String)lines.elementAt(lineNum);
            if (line.length() == 0 || line.startsWith("#") || line.startsWith("$")) {
                if (line.startsWith("$")) parseSetting((String)lines.elementAt(lineNum));
                lineNum++;
            } else {
                break;
            }
        }

        //Second row
        //Split the row at the commas
        Vector row2VecTmp = BitmapFont.split(",", (String)lines.elementAt(lineNum++));

        //skip comment and empty lines
        while (true) {
            String line = (String)lines.elementAt(lineNum);
            if (line.length() == 0 || line.startsWith("#") || line.startsWith("$")) {
                if (line.startsWith("$")) parseSetting((String)lines.elementAt(lineNum));
                lineNum++;
            } else {
                break;
            }
        }

        //Third row
        //Split the row at the commas
        Vector row3VecTmp = BitmapFont.split(",", (String)lines.elementAt(lineNum++));

        //skip comment and empty lines
        while (true) {
            String line = (String)lines.elementAt(lineNum);
            if (line.length() == 0 || line.startsWith("#") || line.startsWith("$")) {
                if (line.startsWith("$")) parseSetting((String)lines.elementAt(lineNum));
                lineNum++;
            } else {
                break;
            }
        }

        //Fourth row
        //Split the row at the commas
        Vector row4VecTmp = BitmapFont.split(",", (String)lines.elementAt(lineNum++));

        //skip comment and empty lines
        while (true) {
            String line = (String)lines.elementAt(lineNum);
            if (line.length() == 0 || line.startsWith("#") || line.startsWith("$")) {
                if (line.startsWith("$")) parseSetting((String)lines.elementAt(lineNum));
                lineNum++;
            } else {
                break;
            }
        }

        //Fifth row
        //Split the row at the commas
        Vector row5VecTmp = BitmapFont.split(",", (String)lines.elementAt(lineNum++));

        //skip comment and empty lines
        while (true) {
            String line = (String)lines.elementAt(lineNum);
            if (line.length() == 0 || line.startsWith("#") || line.startsWith("$")) {
                if (line.startsWith("$")) parseSetting((String)lines.elementAt(lineNum));
                lineNum++;
            } else {
                break;
            }
        }

        //Last row
        //Split the row at the commas
        Vector row6VecTmp = BitmapFont.split(",", (String)lines.elementAt(lineNum++));

        //initialise the storage arrays
        row1Widths = new int[13];
        // Rows 1 to 5 hold 13 glyphs each, matching how drawString splits chars 191..255 into runs
        // of 13. Row 6 holds the 9 chars mapped one by one.
        row1Offsets = new int[13];
        row2Widths = new int[13];
        row2Offsets = new int[13];
        row3Widths = new int[13];
        row3Offsets = new int[13];
        row4Widths = new int[13];
        row4Offsets = new int[13];
        row5Widths = new int[13];
        row5Offsets = new int[13];
        row6Widths = new int[9];
        row6Offsets = new int[9];

        //set default values for the width and offset array elements
        for (int i=0 ; i < row1Widths.length ; i++) {
            row1Widths[i] = row1Offsets[i] = 0;
        }
        for (int i=0 ; i < row2Widths.length ; i++) {
            row2Widths[i] = row2Offsets[i] = 0;
        }
        for (int i=0 ; i < row3Widths.length ; i++) {
            row3Widths[i] = row3Offsets[i] = 0;
        }
        for (int i=0 ; i < row4Widths.length ; i++) {
            row4Widths[i] = row4Offsets[i] = 0;
        }
        for (int i=0 ; i < row5Widths.length ; i++) {
            row5Widths[i] = row5Offsets[i] = 0;
        }
        for (int i=0 ; i < row6Widths.length ; i++) {
            row6Widths[i] = row6Offsets[i] = 0;
        }


        //extract the row 1 character widths
        int index = 0;
        // Offsets here add foreignPngCharSpacing rather than pngCharSpacing. With its default of
        // 0, widths 7, 7, 8 give offsets 0, 7, 14.
        int widthsVecIndex = 0;
        Enumeration row1Elements = row1VecTmp.elements();
        while (row1Elements.hasMoreElements()) {
            if (index < row1Widths.length) {
                row1Widths[index] = Integer.parseInt(((String)row1Elements.nextElement()).trim());
                row1Offsets[index] = widthsVecIndex;
                widthsVecIndex+=row1Widths[index++] + foreignPngCharSpacing;
            } else {
                if (verbose == true) System.out.println("Warning: Too many character widths defined for row 1 foreign chars");
                break;
            }
        }

        if (index < row1Widths.length) {
            if (verbose == true) System.out.println("Warning: Missing " + (row1Widths.length - index)  + " character definitions for row 1 foreign characters");
        }



        //extract the row 2 character widths
        index = 0;
        widthsVecIndex = 0;
        Enumeration row2Elements = row2VecTmp.elements();
        while (row2Elements.hasMoreElements()) {
            if (index < row2Widths.length) {
                row2Widths[index] = Integer.parseInt(((String)row2Elements.nextElement()).trim());
                row2Offsets[index] = widthsVecIndex;
                widthsVecIndex+=row2Widths[index++] + foreignPngCharSpacing;
            } else {
                if (verbose == true) System.out.println("Warning: Too many character widths defined for row 2 foreign chars");
                break;
            }
        }

        if (index < row2Widths.length) {
            if (verbose == true) System.out.println("Warning: Missing " + (row2Widths.length - index)  + " character definitions for row 2 foreign characters");
        }



        //extract the row 3 character widths
        index = 0;
        widthsVecIndex = 0;
        Enumeration row3Elements = row3VecTmp.elements();
        while (row3Elements.hasMoreElements()) {
            if (index < row3Widths.length) {
                row3Widths[index] = Integer.parseInt(((String)row3Elements.nextElement()).trim());
                row3Offsets[index] = widthsVecIndex;
                widthsVecIndex+=row3Widths[index++] + foreignPngCharSpacing;
            } else {
                if (verbose == true) System.out.println("Warning: Too many character widths defined for row 3 foreign chars");
                break;
            }
        }

        if (index < row3Widths.length) {
            if (verbose == true) System.out.println("Warning: Missing " + (row3Widths.length - index)  + " character definitions for row 3 foreign characters");
        }



        //extract the row 4 character widths
        index = 0;
        widthsVecIndex = 0;
        Enumeration row4Elements = row4VecTmp.elements();
        while (row4Elements.hasMoreElements()) {
            if (index < row4Widths.length) {
                row4Widths[index] = Integer.parseInt(((String)row4Elements.nextElement()).trim());
                row4Offsets[index] = widthsVecIndex;
                widthsVecIndex+=row4Widths[index++] + foreignPngCharSpacing;
            } else {
                if (verbose == true) System.out.println("Warning: Too many character widths defined for row 4 foreign chars");
                break;
            }
        }

        if (index < row4Widths.length) {
            if (verbose == true) System.out.println("Warning: Missing " + (row4Widths.length - index)  + " character definitions for row 4 foreign characters");
        }



        //extract the row 5 character widths
        index = 0;
        widthsVecIndex = 0;
        Enumeration row5Elements = row5VecTmp.elements();
        while (row5Elements.hasMoreElements()) {
            if (index < row5Widths.length) {
                row5Widths[index] = Integer.parseInt(((String)row5Elements.nextElement()).trim());
                row5Offsets[index] = widthsVecIndex;
                widthsVecIndex+=row5Widths[index++] + foreignPngCharSpacing;
            } else {
                if (verbose == true) System.out.println("Warning: Too many character widths defined for row 5 foreign chars");
                break;
            }
        }

        if (index < row5Widths.length) {
            if (verbose == true) System.out.println("Warning: Missing " + (row5Widths.length - index)  + " character definitions for row 5 foreign characters");
        }



        //extract the row 6 character widths
        index = 0;
        // Row 6 slots are addressed by fixed indices 0..8 in drawString and charWidth, so the
        // order of its widths in the .dat sets which char each slot serves.
        widthsVecIndex = 0;
        Enumeration row6Elements = row6VecTmp.elements();
        while (row6Elements.hasMoreElements()) {
            if (index < row6Widths.length) {
                row6Widths[index] = Integer.parseInt(((String)row6Elements.nextElement()).trim());
                row6Offsets[index] = widthsVecIndex;
                widthsVecIndex+=row6Widths[index++] + foreignPngCharSpacing;
            } else {
                if (verbose == true) System.out.println("Warning: Too many character widths defined for row 6 foreign chars");
                break;
            }
        }

        if (index < row6Widths.length) {
            if (verbose == true) System.out.println("Warning: Missing " + (row6Widths.length - index)  + " character definitions for row 6 foreign characters");
        }


        lines = null;
        row1VecTmp = null;
        row2VecTmp = null;
        row3VecTmp = null;
        row4VecTmp = null;
        row5VecTmp = null;
        row6VecTmp = null;
    }


    /**
     * Accepts '$key = value'; key and value are lower-cased and trimmed, so '$ Font_Spacing = 2'
     * sets fontSpacing to 2. Values go through Integer.parseInt and so must be plain decimal
     * integers. A bad value prints a warning and leaves the field unchanged, and an unknown key is
     * ignored with no message.
     */
    private void parseSetting(String line) {
        
        String settingKey = "";
        String settingValue = "";
        
        if (verbose == true) System.out.println("Parsing setting " + line);
        //extract the setting key and value
        if (line.startsWith("$") == true) {
            // Drops the leading '$', so the key starts right after it. Text before the first '='
            // is the key and everything after it is the value.
            String keyvalue = line.substring(1);
            int equalPos = keyvalue.indexOf("=");
            if (equalPos >= 0) {
                settingKey = keyvalue.substring(0, equalPos).toLowerCase().trim();
                settingValue = keyvalue.substring(equalPos+1).toLowerCase().trim();
            } else {
                // With no '=', settingKey stays empty and matches no branch below, so the line
                // does nothing beyond this warning.
                System.out.println("Warning: Invalid setting $" + keyvalue);
            }


            if (settingKey.equals("baseline")) {
                try {
                    baseline = Integer.parseInt(settingValue);
                } catch(NumberFormatException e) {
                    System.out.println("Warning: Illegal integer setting value $" + keyvalue);
                }
            } else if (settingKey.equals("colour")) {
                try {
                    // Decimal only, so a hex form such as 0xff0000 is rejected with the warning.
                    colour = Integer.parseInt(settingValue);
                } catch(NumberFormatException e) {
                    System.out.println("Warning: Illegal integer setting value $" + keyvalue);
                }
            } else if (settingKey.equals("png_character_spacing")) {
                try {
                    // Takes effect only if this line comes before loadFont computes offsets, that
                    // is, before the symbols row or in the opening lines.
                    pngCharSpacing = Integer.parseInt(settingValue);
                } catch(NumberFormatException e) {
                    System.out.println("Warning: Illegal integer setting value $" + keyvalue);
                }
            } else if (settingKey.equals("font_spacing")) {
                try {
                    fontSpacing = Integer.parseInt(settingValue);
                } catch(NumberFormatException e) {
                    System.out.println("Warning: Illegal integer setting value $" + keyvalue);
                }
            } else if (settingKey.equals("foreign_font_spacing")) {
                try {
                    foreignFontSpacing = Integer.parseInt(settingValue);
                } catch(NumberFormatException e) {
                    System.out.println("Warning: Illegal integer setting value $" + keyvalue);
                }
            } else if (settingKey.equals("foreign_png_character_spacing")) {
                try {
                    foreignPngCharSpacing = Integer.parseInt(settingValue);
                } catch(NumberFormatException e) {
                    System.out.println("Warning: Illegal integer setting value $" + keyvalue);
                }
            } else if (settingKey.equals("baseline_offset")) {
                try {
                    // Applies to every foreign glyph drawn afterwards, wherever in either file the
                    // line appears.
                    baselineOffset = Integer.parseInt(settingValue);
                } catch(NumberFormatException e) {
                    System.out.println("Warning: Illegal integer setting value $" + keyvalue);
                }
            } else if (settingKey.equals("space_width")) {
                try {
                    spaceWidth = Integer.parseInt(settingValue);
                } catch(NumberFormatException e) {
                    System.out.println("Warning: Illegal integer setting value $" + keyvalue);
                }
            }
            
            settingKey = null;
            settingValue = null;
        }
    }



    /**
     * Draws with no background (-1 means none) and no wrapping (0 turns it off).
     */
    public int drawString(Graphics g, String s, int startX, int startY) {
        return drawString(g, s, startX, startY, -1, 0);
    }

    /**
     * Returns 1 plus the number of '\n' chars in the drawn text. wrapText ends every line with
     * '\n', so wrapped text reports one more than its visible lines: one wrapped line returns 2.
     * backgroundColour must be 0 or more to fill, and a wrapWidth above 0 wraps the text first.
     */
    public int drawString(Graphics g, String s, int startX, int startY, int backgroundColour, int wrapWidth) {
        // setClip below replaces the caller's clip for each glyph, so the original rectangle is
        // saved here and restored after the loop.
        int originalClipX = g.getClipX(),
        originalClipY = g.getClipY(),
        originalClipWidth =g.getClipWidth() ,
        originalClipHeight = g.getClipHeight();

        //define a variable for the x position of the next character
        int x=0;

        //define a variable for the y position of the next character
        int y = startY;

        // Starts at 1 for the first line. Only '\n' chars raise it, and culled lines still count.
        int lineCount = 1;

        // Everything after this, including the background size, works on the wrapped text with its
        // inserted '\n' and '-' chars.
        if (wrapWidth > 0) s = wrapText(s, wrapWidth);


        char[] charArray = s.toCharArray();


        // 0 is a valid colour, so only negative values skip the fill.
        if (backgroundColour >= 0) {
            //cover every line, as wide as the widest one
            String[] lines = splitToArray("\n", s);
            int stringWidth = 0;
            // stringWidth of each line includes the fontSpacing after its last glyph, so the fill
            // runs that many pixels past the last glyph. split drops the trailing empty line, so
            // text ending in '\n' gets no extra band.
            for (int i = 0; i < lines.length; i++) stringWidth = Math.max(stringWidth, stringWidth(lines[i]));

            //draw background colour
            g.setColor(backgroundColour);
            g.fillRect(startX, startY, stringWidth, lines.length * height);
        }


        //begin drawing the characters
        boolean drawThis = true;
        // Advances are added to x whether or not a glyph is drawn, so later glyphs keep their
        // positions.
        int c = 0;
        for (int i=0 ; i < charArray.length ; i++) {
            c = charArray[i];

            //Draw a char only if it lies within the visible area
            if (startX + x <= clipRight && startX + x >= -15) {
                // Culling tests only the glyph's left edge and the line's top. With the initial
                // values, x must be from -15 to 1000 and y from -height to 1000.
                if (y >= offsetY - height && y <= offsetY + clipSpan) {
                    drawThis = true;
                } else {
                    drawThis = false;
                }
            } else {
                drawThis = false;
            }

            // '\n' draws nothing. It returns x to startX and moves y down one main row height.
            if (charArray[i] == '\n') {
                //newline character, so jump to next line
                y+=height;
                x=0;
                lineCount++;
            } else if (c == ' ') {
                //space character
                x+=spaceWidth;
            } else if (c >= '!' && c <= '/') {
                //Symbols before numbers
                c-='!';
                // The clip is the glyph cell at (startX + x, y). The sheet is drawn shifted left
                // by the glyph's offset and up by three rows plus three gap pixels, so only the
                // symbols row shows. With height 10 the sheet top sits at y - 33.
                if (drawThis == true) {
                    g.setClip(startX+x, y, symbolWidths[c], height);
                    g.drawImage(fontImage, (startX - symbolOffsets[c]) + x, y
                                 - (height << 1) - height - 3, Graphics.TOP | Graphics.LEFT);
                }
                x+= symbolWidths[c] + fontSpacing;
            } else if (c >= '0' && c <= '@') {
                //Numbers before upper case
                c-='0';
                // The digit row is row 2, so the sheet is raised by two rows plus two gaps: y - 22
                // when height is 10.
                if (drawThis == true) {
                    g.setClip(startX+x, y, digitWidths[c], height);
                    g.drawImage(fontImage, (startX - digitOffsets[c]) + x, y
                                 - (height << 1) - 2, Graphics.TOP | Graphics.LEFT);
                }
                x+= digitWidths[c] + fontSpacing;
            } else if (c >= 'A' && c <= 'Z') {
                //Upper case before more symbols
                c-=('A');

                // Uppercase is the top row, so the sheet is drawn at y itself and only shifted
                // horizontally. For offset 13, startX 10 and x 5, the sheet's left edge is at 2,
                // which puts column 13 at the clip's left edge of 15.
                if (drawThis == true) {
                    g.setClip(startX+x, y, upperWidths[c], height);
                    g.drawImage(fontImage, (startX - upperOffsets[c]) + x, y,
                                 Graphics.TOP | Graphics.LEFT);
                }
                x+= upperWidths[c] + fontSpacing;
            } else if (c >= '[' && c <= '`') {
                //Some more symbols before lower case
                int index = '[' - 15;
                // Subtracting '[' - 15 puts '[' on slot 15 and '`' on slot 20, just after the 15
                // slots used by '!'..'/'.
                c-= index;
                if (drawThis == true) {
                    g.setClip(startX+x, y, symbolWidths[c], height);
                    g.drawImage(fontImage, (startX - symbolOffsets[c]) + x, y
                                 - (height << 1) - height - 3, Graphics.TOP | Graphics.LEFT);
                }
                x+= symbolWidths[c] + fontSpacing;
            } else if (c >= 'a' && c <= 'z') {
                //lower case before the final small range of symbols
                c-=('a');
                // Lowercase is row 1, so the sheet is raised by one row plus one gap pixel.
                if (drawThis == true) {
                    g.setClip(startX+x, y, lowerWidths[c], height);
                    g.drawImage(fontImage, (startX - lowerOffsets[c]) + x, y
                                 - height-1, Graphics.TOP | Graphics.LEFT);
                }
                x+= lowerWidths[c] + fontSpacing;
            } else if (c >= '{' && c <= '~') {
                //Final small range of symbols
                int index = '{' - 21;
                // Subtracting '{' - 21 puts '{' on slot 21 and '~' on slot 24.
                c-= index;
                if (drawThis == true) {
                    g.setClip(startX+x, y, symbolWidths[c], height);
                    g.drawImage(fontImage, (startX - symbolOffsets[c]) + x, y
                                 - (height << 1) - height - 3, Graphics.TOP | Graphics.LEFT);
                }
                x+= symbolWidths[c] + fontSpacing;
            } else if (c == 163) {
                //Final symbol £
                int index = 163 - 25;
                // Char 163 goes to the last symbol slot, 163 - (163 - 25) = 25.
                c-= index;
                if (drawThis == true) {
                    g.setClip(startX+x, y, symbolWidths[c], height);
                    g.drawImage(fontImage, (startX - symbolOffsets[c]) + x, y
                                 - (height << 1) - height - 3, Graphics.TOP | Graphics.LEFT);
                }
                x+= symbolWidths[c] + fontSpacing;
            } else if (foreignFontImage != null) {
                // Row 6 is the sixth row, so the sheet is raised by five foreignHeight rows plus
                // five gap pixels, measured from y - baselineOffset. Where two char values are
                // listed, both map to the same slot.
                if (c == 159 || c == 376) {
                    //Ÿ
                    int index = 0;
                    if (drawThis == true) {
                        g.setClip(startX+x, y-baselineOffset, row6Widths[index], foreignHeight);
                        g.drawImage(foreignFontImage, (startX - row6Offsets[index]) + x,
                                     y-baselineOffset- (foreignHeight * 5) - 5, Graphics.TOP | Graphics.LEFT);
                    }
                    x+= row6Widths[index] + foreignFontSpacing;
                } else if (c == 138 || c == 352) {
                    //Š
                    int index = 1;
                    if (drawThis == true) {
                        g.setClip(startX+x, y-baselineOffset, row6Widths[index], foreignHeight);
                        g.drawImage(foreignFontImage, (startX - row6Offsets[index]) + x,
                                     y-baselineOffset- (foreignHeight * 5) - 5, Graphics.TOP | Graphics.LEFT);
                    }
                    x+= row6Widths[index] + foreignFontSpacing;
                } else if (c == 154 || c == 353) {
                    //š
                    int index = 2;
                    if (drawThis == true) {
                        g.setClip(startX+x, y-baselineOffset, row6Widths[index], foreignHeight);
                        g.drawImage(foreignFontImage, (startX - row6Offsets[index]) + x,
                                     y-baselineOffset- (foreignHeight * 5) - 5, Graphics.TOP | Graphics.LEFT);
                    }
                    x+= row6Widths[index] + foreignFontSpacing;
                } else if (c == 142 || c == 381) {
                    //Ž
                    int index = 3;
                    if (drawThis == true) {
                        g.setClip(startX+x, y-baselineOffset, row6Widths[index], foreignHeight);
                        g.drawImage(foreignFontImage, (startX - row6Offsets[index]) + x,
                                     y-baselineOffset- (foreignHeight * 5) - 5, Graphics.TOP | Graphics.LEFT);
                    }
                    x+= row6Widths[index] + foreignFontSpacing;
                } else if (c == 158 || c == 382) {
                    //ž
                    int index = 4;
                    if (drawThis == true) {
                        g.setClip(startX+x, y-baselineOffset, row6Widths[index], foreignHeight);
                        g.drawImage(foreignFontImage, (startX - row6Offsets[index]) + x,
                                     y-baselineOffset- (foreignHeight * 5) - 5, Graphics.TOP | Graphics.LEFT);
                    }
                    x+= row6Widths[index] + foreignFontSpacing;
                } else if (c == 161) {
                    //¡
                    int index = 5;
                    if (drawThis == true) {
                        g.setClip(startX+x, y-baselineOffset, row6Widths[index], foreignHeight);
                        g.drawImage(foreignFontImage, (startX - row6Offsets[index]) + x,
                                     y-baselineOffset- (foreignHeight * 5) - 5, Graphics.TOP | Graphics.LEFT);
                    }
                    x+= row6Widths[index] + foreignFontSpacing;
                } else if (c == 163) {
                    //£ - this should not occur here, but adding it anyways
                    int index = 6;
                    if (drawThis == true) {
                        g.setClip(startX+x, y-baselineOffset, row6Widths[index], foreignHeight);
                        g.drawImage(foreignFontImage, (startX - row6Offsets[index]) + x,
                                     y-baselineOffset- (foreignHeight * 5) - 5, Graphics.TOP | Graphics.LEFT);
                    }
                    x+= row6Widths[index] + foreignFontSpacing;
                } else if (c == 128 || c == 8364) {
                    //€
                    int index = 7;
                    if (drawThis == true) {
                        g.setClip(startX+x, y-baselineOffset, row6Widths[index], foreignHeight);
                        g.drawImage(foreignFontImage, (startX - row6Offsets[index]) + x,
                                     y-baselineOffset- (foreignHeight * 5) - 5, Graphics.TOP | Graphics.LEFT);
                    }
                    x+= row6Widths[index] + foreignFontSpacing;
                } else if (c == 165) {
                    //¥
                    int index = 8;
                    if (drawThis == true) {
                        g.setClip(startX+x, y-baselineOffset, row6Widths[index], foreignHeight);
                        g.drawImage(foreignFontImage, (startX - row6Offsets[index]) + x,
                                     y-baselineOffset- (foreignHeight * 5) - 5, Graphics.TOP | Graphics.LEFT);
                    }
                    x+= row6Widths[index] + foreignFontSpacing;
                } else if (c >= 191) {
                    //rows 1..5 characters
                    int index = c - 191;
                    // index = c - 191 chooses the row in runs of 13, and each later row is raised
                    // by one more foreignHeight plus one pixel. For example c = 210 gives index
                    // 19: row 2, slot 6, drawn with the sheet raised by foreignHeight + 1.
                    if (index < 13) {
                        //row 1 characters
                        if (drawThis == true) {
                            g.setClip(startX+x, y-baselineOffset, row1Widths[index], foreignHeight);
                            g.drawImage(foreignFontImage, (startX - row1Offsets[index]) + x,
                                         y-baselineOffset, Graphics.TOP | Graphics.LEFT);
                        }
                        x+= row1Widths[index] + foreignFontSpacing;
                    } else if (index >= 13 && index < 26) {
                        // row 2 characters
                        index = index - 13;
                        if (drawThis == true) {
                            g.setClip(startX+x, y-baselineOffset, row2Widths[index], foreignHeight);
                            g.drawImage(foreignFontImage, (startX - row2Offsets[index]) + x,
                                         y-baselineOffset- (foreignHeight * 1) - 1, Graphics.TOP | Graphics.LEFT);
                        }
                        x+= row2Widths[index] + foreignFontSpacing;
                    } else if (index >= 26 && index < 39) {
                        // row 3 characters
                        index = index - 26;
                        if (drawThis == true) {
                            g.setClip(startX+x, y-baselineOffset, row3Widths[index], foreignHeight);
                            g.drawImage(foreignFontImage, (startX - row3Offsets[index]) + x,
                                        y-baselineOffset- (foreignHeight * 2) - 2, Graphics.TOP | Graphics.LEFT);
                        }
                        x+= row3Widths[index] + foreignFontSpacing;
                    } else if (index >= 39 && index < 52) {
                        // row 4 charcters
                        index = index - 39;
                        if (drawThis == true) {
                            g.setClip(startX+x, y-baselineOffset, row4Widths[index], foreignHeight);
                            g.drawImage(foreignFontImage, (startX - row4Offsets[index]) + x,
                                         y-baselineOffset- (foreignHeight * 3) - 3, Graphics.TOP | Graphics.LEFT);
                        }
                        x+= row4Widths[index] + foreignFontSpacing;
                    } else if (index >= 52 && index < 65) {
                        // row 5 charcters
                        index = index - 52;
                        if (drawThis == true) {
                            g.setClip(startX+x, y-baselineOffset, row5Widths[index], foreignHeight);
                            g.drawImage(foreignFontImage, (startX - row5Offsets[index]) + x,
                                         y-baselineOffset- (foreignHeight * 4) - 4, Graphics.TOP | Graphics.LEFT);
                        }
                        x+= row5Widths[index] + foreignFontSpacing;
                    }
                }
            } else {
                // Reached only without a foreign sheet. The char is skipped and x does not move.
                System.out.println("Warning: No symbol for " + charArray[i] + " (" + c + ")");
            }

        }

        // Restores the clip saved on entry. The colour set for the background is left as it is.
        g.setClip(originalClipX,originalClipY,originalClipWidth,originalClipHeight);
        charArray = null;
        return lineCount;
    }


    /**
     * Sum of charWidth over all chars. It includes fontSpacing after the last glyph and counts
     * '\n' as 0, so for multi-line text it adds all lines together. For "Ab" with widths 6 and 5
     * and fontSpacing 1, it returns 13.
     */
    public int stringWidth(String s) {
        return measureChars(s.toCharArray());
    }


    public int measureChars(char[] charArray) {
        int width = 0;
        for (int i=0 ; i < charArray.length ; i++) {
            width+=charWidth(charArray[i]);
        }
        return width;
    }


    /**
     * Uses the same char mapping as drawString and returns the advance drawString adds to x, so
     * measuring and drawing agree. Any char with no mapping, '\n' included, gives 0.
     */
    public int charWidth(char ch) {
        int width = 0;
        int c = ch;

        if (c == ' ') {
            //space character
            width = spaceWidth;
        } else if (c >= '!' && c <= '/') {
            //Symbols before numbers
            c-='!';
            width = symbolWidths[c] + fontSpacing;
        } else if (c >= '0' && c <= '@') {
            //Numbers before upper case
            c-='0';
            width = digitWidths[c] + fontSpacing;
        } else if (c >= 'A' && c <= 'Z') {
            //Upper case before more symbols
            c-=('A');
            width = upperWidths[c] + fontSpacing;
        } else if (c >= '[' && c <= '`') {
            //Some more symbols before lower case
            int index = '[' - 15;
            c-= index;
            width = symbolWidths[c] + fontSpacing;
        } else if (c >= 'a' && c <= 'z') {
            //lower case before the final small range of symbols
            c-=('a');
            width = lowerWidths[c] + fontSpacing;
        } else if (c >= '{' && c <= '~') {
            //Final small range of symbols
            int index = '{' - 21;
            c-= index;
            width = symbolWidths[c] + fontSpacing;
        } else if (c == 163) {
            //Final symbol £
            int index = 163 - 25;
            c-= index;
            width = symbolWidths[c] + fontSpacing;
        } else if (foreignFontImage != null) {
            // The row 6 indices 0..8 and the c - 191 runs of 13 below match drawString, so the two
            // must change together.
            if (c == 159 || c == 376) {
                //Ÿ
                width = row6Widths[0] + foreignFontSpacing;
            } else if (c == 138 || c == 352) {
                //Š
                width = row6Widths[1] + foreignFontSpacing;
            } else if (c == 154 || c == 353) {
                //š
                width = row6Widths[2] + foreignFontSpacing;
            } else if (c == 142 || c == 381) {
                //Ž
                width = row6Widths[3] + foreignFontSpacing;
            } else if (c == 158 || c == 382) {
                //ž
                width = row6Widths[4] + foreignFontSpacing;
            } else if (c == 161) {
                //¡
                width = row6Widths[5] + foreignFontSpacing;
            } else if (c == 163) {
                //£ - this should not occur here, but adding it anyways
                width = row6Widths[6] + foreignFontSpacing;
            } else if (c == 128 || c == 8364) {
                //€
                width = row6Widths[7] + foreignFontSpacing;
            } else if (c == 165) {
                //¥
                width = row6Widths[8] + foreignFontSpacing;
            } else if (c >= 191) {
                //rows 1..5 characters
                int index = c - 191;
                if (index < 13) {
                    //row 1 characters
                    width = row1Widths[index] + foreignFontSpacing;
                } else if (index >= 13 && index < 26) {
                    //row 2 characters
                    index = index - 13;
                    width = row2Widths[index] + foreignFontSpacing;
                } else if (index >= 26 && index < 39) {
                    //row 3 characters
                    index = index - 26;
                    width = row3Widths[index] + foreignFontSpacing;
                } else if (index >= 39 && index < 52) {
                    //row 4 characters
                    index = index - 39;
                    width = row4Widths[index] + foreignFontSpacing;
                } else if (index >= 52 && index < 65) {
                    //row 5 characters
                    index = index - 52;
                    width = row5Widths[index] + foreignFontSpacing;
                }
            }
        }

        return width;
    }



    /**
     * Main row height only. Foreign glyphs are clipped to foreignHeight at y - baselineOffset and
     * may reach outside this band.
     */
    public int getHeight() {
        return height;
    }



    /**
     * Reads one byte at a time and turns each byte into the char of the same value, 0..255. A
     * multi-byte UTF-8 sequence therefore becomes several chars. A missing resource gives an empty
     * string, and the loaders' first elementAt on it throws.
     */
    private String readTextResource(String resName) {
        StringBuffer buffer = new StringBuffer();
        InputStream is;

        try {
            int ch;
            if ((is = getClass().getResourceAsStream(resName)) != null) {
                while ((ch=is.read()) != -1) buffer.append((char)ch);
                is.close();
                is = null;
            }
        } catch (Exception e) {
            // Any chars read before the failure are discarded, and an empty string is returned.
            System.out.println("Unable to load text resource: " + resName);
            buffer = null;
            return "";
        }
 
        String s = buffer.toString();
        buffer = null;
        return s;
    }


    /**
     * Returns the text between occurrences of delim. Empty tokens between adjacent delimiters and
     * a leading empty token are kept, but a trailing empty one is dropped. split(",", "a,,b,")
     * gives ["a", "", "b"], and an empty input gives an empty Vector.
     */
    public static Vector split(String delim, String string) {

        //store the result tokens in this Vector
        Vector tokens = new Vector();

        //how many tokens to look for
        int numToks = string.length();

        //add the tokens to the Vector
        for (int i=0 ; i < numToks ; i++) {
            // The loop bound, the original length, is never smaller than the number of passes
            // needed, since every token but the last ends at a delimiter.
            int delimPos = string.indexOf(delim);
            if (delimPos >= 0) {
                tokens.addElement(string.substring(0, delimPos));
                // string loses the consumed token and its delimiter on each pass.
                string = string.substring(delimPos+delim.length(), string.length());
            } else {
                if (string.length() > 0) {
                    tokens.addElement(string);
                }
                break;
            }
        }

        //return the result Vector
        return tokens;
    }



    /**
     * Same tokens as split, in the same order, as an array. The loop empties the Vector from the
     * front while filling index 0 upward.
     */
    public static String[] splitToArray(String delim, String str) {
        Vector tokens = BitmapFont.split(delim, str);

        String[] tokenArray = new String[tokens.size()];

        int index = 0;
        while (! tokens.isEmpty()) {
            tokenArray[index++] = (String)tokens.firstElement();
            tokens.removeElementAt(0);
        }

        tokens = null;
        return tokenArray;
    }



    /**
     * Keeps existing '\n' breaks, trims each line, splits it on single spaces and lays words out
     * greedily. Every output line, the last included, ends with '\n'. Blank input lines stay as
     * empty lines, and an empty text returns "".
     */
    public String wrapText(String text, int wrapWidth) {

        StringBuffer finalPieces = new StringBuffer("");
        Vector lines = split("\n", text);

        int nLines = lines.size();
        Vector pieces = null;
        for (int i=0 ; i < nLines ; i++) {
            // Each run of extra spaces produces an empty piece of width 0. That piece still gets a
            // separating space when the line already holds text.
            pieces = split(" ", ((String)lines.elementAt(i)).trim());

            int currLineWidth = 0,
            nPieces = pieces.size(),
            pieceWidth = 0;
            String piece;
            // A piece starts a new line when currLineWidth + spaceWidth + pieceWidth reaches
            // wrapWidth, and the space counts even for a line's first piece. With wrapWidth 50 and
            // spaceWidth 4, a line at 30 pixels cannot take a 16-pixel word, because 30 + 4 + 16 =
            // 50.
            for (int j=0 ; j < nPieces ; j++) {

                //define a variable to hold the current piece (String)
                piece = (String)pieces.elementAt(j);

                //define a variable to hold the width of the current piece
                pieceWidth = stringWidth(piece);

                //are we doing a line break?
                if (currLineWidth + spaceWidth + pieceWidth >= wrapWidth) {
                    //Insert the forced line break between this global piece and the previous one
                    if (currLineWidth > 0) finalPieces.append('\n');

                    // Only a piece wider than wrapWidth itself is hyphenated. A piece that merely
                    // failed the test above moves whole to the new line.
                    if (pieceWidth > wrapWidth) {
                        //We have a piece that is longer than the wrap width
                        //this means we need to split the word at some point.

                        //break up the piece
                        String broken = breakWord(piece, wrapWidth);
                        // After hyphenation the line continues from the last segment. For
                        // 'abc-\nd', currLineWidth becomes the width of 'd', so the next word may
                        // join that line.
                        finalPieces.append(broken);

                        //the width of this piece is the length of its last part, placed on a new line
                        currLineWidth = stringWidth(broken.substring(broken.lastIndexOf('\n') + 1));
                    } else {
                        finalPieces.append((String)pieces.elementAt(j));
                        // The moved piece opens the new line, so the line width restarts at its
                        // width alone.
                        currLineWidth = pieceWidth;
                    }

                } else {

                    //if there has already been a piece added to this line,
                    //then insert a space before the next piece
                    if (currLineWidth > 0) {
                        // The separating space is counted with spaceWidth, matching what
                        // drawString adds for ' '.
                        finalPieces.append(' ');
                        currLineWidth+=spaceWidth;
                    }

                    finalPieces.append((String)pieces.elementAt(j));
                    currLineWidth += pieceWidth;
                }
            }

            // Closes each source line. drawString counts each of these as a line break.
            finalPieces.append("\n");
        }

        String strPieces = finalPieces.toString();
        finalPieces = null;
        return strPieces;
    }



    /**
     * Splits one word into chunks that fit maxLineWidth while leaving room for a trailing hyphen.
     * Take chars 5 wide, a hyphen 3 wide and maxLineWidth 20. Widths run 5, 10, 15, and the fourth
     * char fails (15 + 3 + 5 = 23), so 'abcd' becomes 'abc-\nd'.
     */
    private String breakWord(String word, int maxLineWidth) {

        StringBuffer finalWord = new StringBuffer("");

        //define a variable for the width of the current line
        int currLineWidth = 0;

        //get the number of chars in this piece
        int nMax = word.length();

        //short name for hyphen width
        int hw = charWidth('-');

        //add characters to the current line, inserting line breaks as needed
        char ch;
        // Widths come from charWidth and include fontSpacing, so the fit test uses the same
        // advances drawString will apply.
        for (int i=0 ; i < nMax ; i++) {
            ch = word.charAt(i);
            int chWidth = charWidth(ch);
            //will this character fit on the current line?
            if (currLineWidth + hw + charWidth(ch) > maxLineWidth) {
                // If one char plus the hyphen is already wider than maxLineWidth, this branch runs
                // for every char, the first included. Each char then sits on its own line after a
                // '-'.
                finalWord.append('-');
                finalWord.append('\n');

                //insert character as the first character on a new line
                finalWord.append(ch);
                // The hyphen belongs to the line just closed, so the new line's width starts from
                // this char alone.
                currLineWidth = chWidth;
            } else {
                finalWord.append(ch);
                currLineWidth+=chWidth;
            }
        }

        String str = finalWord.toString();
        finalWord = null;
        return str;
    }

}
