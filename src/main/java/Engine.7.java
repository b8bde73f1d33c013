import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Apart from buffer and titleLozenge, every member here is static, so the resource tables, the
 * input field and the demo screen are shared by the whole program rather than held per instance.
 */
public class Engine extends Device implements Runnable, CommandListener
{
    public static Engine instance;
    public DeviceImage buffer;
    public static Main parent;
    /**
     * String table indexed by number; the keypad mapping strings sit at
     * InputString_MAPPED_STRING_START plus the key index, and an empty entry there disables that
     * key.
     */
    public static String[] text;

    /**
     * InputString_paintInputString tests bit 3 of this counter, so the cursor shows for 8 ticks
     * and hides for the next 8.
     */
    public static int tick;

    /**
     * Demo_init sets 30 while a demo screen is up, and leaving the demo screen or building the
     * end-of-demo menu sets 100.
     */
    public static int state = GS_UNUSED;
    Lozenge titleLozenge;
    static MainStage newStage;

    /**
     * When true, Demo_paintTextTips swaps the left and right soft-key labels.
     */
    public static boolean reverseTooltips = false;

    /**
     * Raw key code of a released keypad key; InputString_tickInputString compares it with
     * InputString_MAPPED_KEYS and clears it to 0 so each release is handled once.
     */
    public static int keyUnmapped;

    /**
     * Set to "-1" when the end-of-demo menu is built, just before saveRMS(0).
     */
    public static String currQuestionPackBeingPlayed = "";

    private static DataInputStream ResourceMaster_dis;
    private static int[] ResourceMaster_fileHashList;
    private static int[] ResourceMaster_fileOffset;
    private static int[] ResourceMaster_fileLength;
    private static byte[][] ResourceMaster_fileBytes;
    /**
     * -1 means no pak is loaded, in which case ResourceMaster_getIDFromHash skips the hash-list
     * search; entry i of the hash list and file bytes belongs to ID (pak << 16) | i.
     */
    private static int ResourceMaster_currentPak = -1;

    /**
     * Flattened pairs read from ref.bin: hash at index 2i and resource ID at 2i + 1, so the array
     * is twice the file count.
     */
    private static int[] ResourceMaster_fileRef;
    /**
     * Set only after ref.bin loads completely; if loading throws, it stays false and the next
     * lookup tries again.
     */
    private static boolean ResourceMaster_fileRefInit = false;

    public static boolean InputString_toggle_shift = false;

    /**
     * Index i (0 to 8) pairs keypad key i + 1 with text[InputString_MAPPED_STRING_START + i], the
     * characters cycled by repeated presses of that key.
     */
    private static final int[] InputString_MAPPED_KEYS =
    {
        Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3,
        Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6,
        Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9
    };
    /**
     * Trimmed copy of the character buffer, rebuilt on ticks where InputString_inputChanged is
     * set; this is what a confirm returns.
     */
    private static String InputString_input;
    /**
     * Unused slots hold '\0', and String.trim removes characters up to U+0020, so new
     * String(buffer).trim() yields just the entered text.
     */
    private static char[] InputString_inputString;
    /**
     * Count of entered characters; key entry never raises it above 8.
     */
    private static int InputString_inputStringLength;
    private static int InputString_inputStringCursor;     //  The cursor position in the string
    private static int InputString_inputStringChar;       //  The character to be added (if mapped key enabled)
    /**
     * Restarted to InputString_INPUT_KEY_REPEAT_TIME on each keypress and reduced by 50 per tick;
     * while it is above zero, pressing the same key again replaces the character instead of adding
     * one.
     */
    private static int InputString_inputStringTimer;      // Used to increase inputStringCursor
    /**
     * Index into InputString_MAPPED_KEYS of the last key handled, not its key code.
     */
    private static int InputString_inputStringLastKey;

    /**
     * Characters the joystick steps through; InputString_inputStringChar indexes into it during
     * joystick entry.
     */
    private static String InputString_inputJoyString;
    public static int InputString_state = InputString_STATE_DEAD;

    private static DeviceImage[] InputString_touchScreenButtons;

    static boolean InputString_inputEmpty = false;
    /**
     * InputString_inputEmpty picks the BACK tooltip over OK and DEL and blocks confirming;
     * InputString_inputChanged asks the next tick to rebuild InputString_input.
     */
    static boolean InputString_inputChanged = false;

    /**
     * 0 - Game is in full version mode.
     * 1 - The download menu is offered.
     * 2 - Trial mode.
     */
    public static int Demo_demoMode;

    /** Stored wrapped text for game name. */
    private static String[] Demo_gameNameWrapped;

    /** The pak number is held in the high 16 bits of the ID, the file number in the low 16 bits. */
    public static byte[] ResourceMaster_getResource(int resId)
    {
        // -1 is the not-found value that ResourceMaster_getIDFromHash returns, so a failed lookup
        // passed straight in yields null.
        if (resId == -1)
        {
            return null;
        }

        int fileId = (resId & 0xffff);

        // The shift is arithmetic, so the 0xffff mask keeps the pak number in 0 to 65535; for
        // example, 0x00010005 gives pak 1, file 5.
        int pak = ((resId >> 16) & 0xffff);
        byte[] buffer = null;

        try
        {
            // Only pak 0 is read here, so ID 5 loads "5.res" with its first 4 bytes skipped; for
            // any other pak, or if the read fails, the result stays null.
            if (pak == 0)
            {
                buffer = ResourceMaster_getResourceFromJar(fileId + ".res", true);
            }

        }
        catch (Exception e)
        {
        }

        return buffer;
    }

    public static byte[] ResourceMaster_getResource(String resName)
    {
        // Resolves a name by hashing it, turning the hash into a packed ID, and loading that ID; a
        // name with no ID gives null.
        setOnScreenDebug(resName);

        int id = ResourceMaster_getIDFromHash(resName.hashCode());

        if (id != -1)
        {
            return ResourceMaster_getResource(id);
        }

        return null;
    }

    /**
     * Opens a resource from the JAR, skipping its first 4 bytes; falls back to the packed resource.
     */
    public static InputStream ResourceMaster_getResourceAsStream(String resName)
    {
        try
        {
            // Class.getResourceAsStream returns null for a missing entry, so skip then throws and
            // control drops to the packed-resource lookup below.
            InputStream is = parent.getClass().getResourceAsStream("/" + resName);
            is.skip(4);
            return is;
        }
        catch (Exception e)
        {
            try
            {
                byte[] buffer = ResourceMaster_getResource(resName);
                // If the packed lookup also gives null, the ByteArrayInputStream constructor
                // throws on the null array; that is caught and the method returns null.
                return new ByteArrayInputStream(buffer);
            }
            catch (Exception ex)
            {
            }
        }

        return null;
    }

    /** Returns resource ID or -1 if not found. */
    public static int ResourceMaster_getIDFromHash(int hash)
    {
        // The ref.bin table wins over the loaded pak, and within the pak the first matching hash
        // wins; for example, a match at index 7 of pak 2 gives (2 << 16) | 7 = 131079.
        int id = ResourceMaster_getIDFromRef(hash);

        if (id != -1)
        {
            return id;
        }

        if (ResourceMaster_currentPak == -1)
        {
            return -1;
        }

        for (int i = 0; i < ResourceMaster_fileHashList.length; i++)
        {
            if (ResourceMaster_fileHashList[i] == hash)
            {
                return ResourceMaster_currentPak << 16 | i;
            }
        }

        return -1;
    }

    public static int ResourceMaster_getIDFromRef(int hash)
    {
        if (!ResourceMaster_fileRefInit)
        {
            try
            {
                // ref.bin holds an int count followed by count pairs of ints (hash, then ID); a
                // count of 3 builds a 6-slot array.
                InputStream is = parent.getClass().getResourceAsStream("/ref.bin");
                DataInputStream dis = new DataInputStream(is);
                int fileCount = dis.readInt();
                ResourceMaster_fileRef = new int[fileCount << 1];

                for (int i = 0; i < fileCount; i++)
                {
                    ResourceMaster_fileRef[i << 1] = dis.readInt();
                    ResourceMaster_fileRef[(i << 1) + 1] = dis.readInt();
                }

                dis.close();
                ResourceMaster_fileRefInit = true;
            }
            catch (Exception e)
            {
                // A missing ref.bin or a short read lands here, leaving the table uninitialised,
                // so every later call repeats the attempt.
                return -1;
            }
        }

        // Steps two slots at a time so only hash slots are compared, and returns the ID stored
        // next to the first match.
        for (int i = 0; i < ResourceMaster_fileRef.length; i += 2)
        {
            if (hash == ResourceMaster_fileRef[i])
            {
                return ResourceMaster_fileRef[i + 1];
            }
        }

        return -1;
    }

    public static boolean ResourceMaster_isCached(int id)
    {
        return false;
    }

    public static byte[] ResourceMaster_getResourceFromJar(String resName)
    {
        return ResourceMaster_getResourceFromJar(resName, false);
    }

    public static byte[] ResourceMaster_getResourceFromJar(String resName, boolean skipDataLenBug)
    {
        byte[] buffer = null;

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int chr = 0;
            // Reads the stream one byte at a time until read returns -1; a missing entry gives a
            // null stream, which throws and makes the method return null.
            InputStream is = parent.getClass().getResourceAsStream("/" + resName);

            // With the flag set, the first 4 bytes of the entry are dropped before copying.
            if(skipDataLenBug)
            {
                is.skip(4);
            }

            while ((chr = is.read()) != -1)
            {
                baos.write(chr);
            }

            is.close();
            is = null;

            buffer = baos.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }

        return buffer;
    }

    public static void ResourceMaster_closeResource()
    {
        // Resetting the pak number first makes hash lookups stop consulting the arrays that are
        // released below.
        ResourceMaster_currentPak = -1;

        ResourceMaster_fileOffset = null;
        ResourceMaster_fileLength = null;
        ResourceMaster_fileHashList = null;
        ResourceMaster_fileBytes = null;

        try
        {
            if (ResourceMaster_dis != null)
            {
                ResourceMaster_dis.close();
                ResourceMaster_dis = null;
            }

        }
        catch (Exception e)
        {
        }

        // Requests collection right after dropping the pak arrays so their memory can be
        // reclaimed.
        System.gc();
    }

    private static void ResourceMaster_initPak(int pakId)
    {
        // Only one pak is held at a time, so any loaded pak is released before the new one is
        // read.
        if (ResourceMaster_currentPak != -1)
        {
            ResourceMaster_closeResource();
        }

        ResourceMaster_currentPak = pakId;

        ResourceMaster_dis = new DataInputStream(parent.getClass().getResourceAsStream("/" + pakId + "." + "pak"));

        try
        {
            // Header is a short file count, then per file three ints (hash, offset, length); the
            // file data follows and is read in header order, fileLength[i] bytes each, with the
            // offsets not used for positioning.
            int fileCount = ResourceMaster_dis.readShort();
            int[] fileOffset = new int[fileCount];
            int[] fileLength = new int[fileCount];
            ResourceMaster_fileHashList = new int[fileCount];

            for (int i = 0; i < fileCount; i++)
            {
                ResourceMaster_fileHashList[i] = ResourceMaster_dis.readInt();
                fileOffset[i] = ResourceMaster_dis.readInt();
                fileLength[i] = ResourceMaster_dis.readInt();
            }

            ResourceMaster_fileBytes = new byte[fileCount][];

            for (int i = 0; i < fileCount; i++)
            {
                ResourceMaster_fileBytes[i] = new byte[fileLength[i]];
                ResourceMaster_dis.read(ResourceMaster_fileBytes[i]);
            }

            ResourceMaster_dis.close();
        }
        catch (Exception ex)
        {
        }
    }

// New Text Input Code
    public static void InputString_reset()
    {
        // Returns the field to the dead state with a fresh empty buffer.
        InputString_state = InputString_STATE_DEAD;
        InputString_initInputString(null);
    }

    public static void InputString_initInputString(String prevInput)
    {
        // Each call allocates a new buffer, so text from an earlier entry never carries over
        // except through prevInput.
        InputString_inputString = new char[InputString_INPUT_MAX_LENGTH];

        InputString_input = prevInput;
        InputString_inputChanged = true;
        InputString_inputEmpty = true;

        if (prevInput != null)
        {
            // Don't copy spaces at the end as these are dummy spaces
            String trimmed = prevInput.trim();

            if (trimmed.length() >= InputString_INPUT_MAX_LENGTH)
            {
                trimmed = trimmed.substring(0, InputString_INPUT_MAX_LENGTH);
            }

            for (int i = 0; i < trimmed.length(); i++)
            {
                InputString_inputString[i] = trimmed.charAt(i);
            }

            InputString_inputStringLength = trimmed.length();
            // The cursor starts just after the copied text but never past 8; for example, a
            // previous name "BOB" gives length 3 and cursor 3.
            InputString_inputStringCursor = Math.min(InputString_inputStringLength, 8);
        }
        else
        {
            InputString_inputStringLength = 0;
            InputString_inputStringCursor = 0;
        }

        // Clearing the last key, timer and character index means the first press after init always
        // starts a new character.
        InputString_inputStringLastKey = 0;
        InputString_inputStringTimer = 0;
        InputString_inputStringChar = 0;

        resetKeyBuffers();
    }

    public static void InputString_loadTouchScreenButtons()
    {
        InputString_touchScreenButtons = new DeviceImage(ResourceMaster_getResource(-1)).divide(2);
    }

    public static void InputString_unloadTouchScreenButtons()
    {
        InputString_touchScreenButtons = null;
    }

    // new Input Code
    public static String InputString_tickInputString()
    {

        if (InputString_inputChanged)
        {
            // Rebuilding only on changed ticks avoids a new String every frame.
            InputString_input = (new String(InputString_inputString)).trim();
        }

        // update inputEmpty
        if ((InputString_inputChanged && (InputString_inputStringLength == 0 || InputString_input.equals(text[167])))
                )
        {
            InputString_inputEmpty = true;
        }
        else
        {
            InputString_inputEmpty = false;
        }

        // Key 64 confirms a non-empty entry; the buffer is nulled, so the next tick needs a fresh
        // buffer from InputString_initInputString.
        if (key(64) && !InputString_inputEmpty)
        {
            InputString_inputString = null;
            return InputString_input;
        }

        // Counts down the multi-tap window; if the repeat time were 500, the window would last 10
        // ticks.
        InputString_inputStringTimer -= 50;

        // When the window runs out, the cursor steps past the character just typed, so the next
        // press starts a new character; typing a second letter leaves length 2 and cursor 1, which
        // becomes 2 here.
        if (InputString_inputStringTimer <= 0)
        {
            if (InputString_inputStringCursor < InputString_inputStringLength && InputString_inputStringCursor < 8)
            {
                InputString_inputStringCursor++;
            }

            InputString_inputStringTimer = 0;
        }

        // If key is released inc cursor
        if (InputString_inputStringCursor < 8 && keyUnmapped != 0)
        {
            boolean currKeyNotInitialized = false;

            for (int i = InputString_MAPPED_KEYS.length; i-- > 0;)
            {
                if (text[InputString_MAPPED_STRING_START + i].length() <= 0)
                {
                    currKeyNotInitialized = true;
                }

                if (keyUnmapped == InputString_MAPPED_KEYS[i] && !currKeyNotInitialized)
                {
                    InputString_handleKeyInputString(i);
                    break;
                }

                currKeyNotInitialized = false;
            }

            if (!currKeyNotInitialized)
            {
                InputString_inputChanged = true;
            }

            keyUnmapped = 0;
        }

        // Exit Logic
        if (key(128))
        {
            if (InputString_inputStringCursor <= 0 && InputString_inputStringLength <= 0)
            {
                InputString_reset();

                setCurrentGameStage(newStage.profileSelectMenu);
                return null;
            }

            // Delete Character Logic
            if (InputString_inputStringCursor >= 0)
            {
                // Cursor & Length (Moves when timer ends)

                if (InputString_inputStringTimer == 0)
                {
                    // In the last buffer slot, a filled slot is cleared in place; an empty one
                    // makes the cursor step back and clear the previous slot.
                    if (InputString_inputStringCursor == InputString_inputString.length - 1)
                    {
                        if (InputString_inputString[InputString_inputStringCursor] != '\0')
                        {
                            InputString_inputString[InputString_inputStringCursor] = '\0';
                            debug("inputStringCursor " + InputString_inputStringCursor);
                            debug("inputString.length " + InputString_inputString.length);
                        }
                        else
                        {
                            InputString_inputString[--InputString_inputStringCursor] = '\0';
                            InputString_inputStringLength--;
                        }
                    }
                    else
                    {


                        // Timer delay move cursor logic
                        if (InputString_inputStringCursor > 0)
                        {
                            // For example, "BOB" with cursor 3 and length 3 becomes "BO" with
                            // cursor 2 and length 2.
                            InputString_inputStringCursor--;
                            InputString_inputString[InputString_inputStringCursor] = '\0';
                        }

                        if (InputString_inputStringLength > 0)
                        {
                            InputString_inputStringLength--;
                        }
                    }
                }

                // Later perform check to see if it is updated
                InputString_inputChanged = true;
            }

        }

        return null;
    }

    private static void InputString_handleKeyInputString(int pos)
    {
        char ichar;

        // If timer is running and before that the key pressed was the same as current key
        if (InputString_inputStringTimer > 0 && pos == InputString_inputStringLastKey)
        {
            InputString_inputStringChar++;

            if (InputString_inputStringChar >= text[InputString_MAPPED_STRING_START + pos].length())
            {
                InputString_inputStringChar = 0;
            }
        }
        else
        {
            // Timer is not running
            // inputString.length is total Length 8 maximum

            InputString_inputStringChar = 0;

            // A different key, or an expired window, starts a new character; the cursor moves past
            // an uncommitted character first, and the length grows up to 8. For example, the first
            // press in an empty field leaves the cursor at 0, sets length 1 and writes at slot 0.
            if (InputString_inputStringCursor < InputString_inputStringLength && InputString_inputStringCursor < 8)
            {
                InputString_inputStringCursor++;
            }

            if (InputString_inputStringLength < 8)
            {
                InputString_inputStringLength++;
            }

            // At cursor 8 the field is full, so only the timer restarts and nothing is written.
            if (InputString_inputStringCursor >= 8)
            {
                InputString_inputStringTimer = InputString_INPUT_KEY_REPEAT_TIME;
                return;
            }
        }

        ichar = text[InputString_MAPPED_STRING_START + pos].charAt(InputString_inputStringChar);

        InputString_inputString[InputString_inputStringCursor] = ichar;
        InputString_inputStringLastKey = pos;
        InputString_inputStringTimer = InputString_INPUT_KEY_REPEAT_TIME;
    }

    private static void InputString_handleJoyInputString()
    {
        boolean changed = false;

        // Key 1 steps back and key 2 steps forward through the joystick characters, both wrapping;
        // for example, index 0 stepped back becomes length - 1.
        if (key(1))
        {
            InputString_inputStringChar--;

            if (InputString_inputStringChar < 0)
            {
                InputString_inputStringChar = InputString_inputJoyString.length() - 1;
            }

            changed = true;
        }
        else if (key(2))
        {
            // -1 means the current slot's character was not found in the joystick string, so
            // stepping forward starts at its first character.
            if (InputString_inputStringChar == -1)
            {
                InputString_inputStringChar = 0;
            }
            else
            {
                InputString_inputStringChar++;

                if (InputString_inputStringChar >= InputString_inputJoyString.length())
                {
                    InputString_inputStringChar = 0;
                }
            }

            changed = true;
        }
        else if (key(8))
        {
            // Cant move past end of character string
            if (InputString_inputString[InputString_inputStringCursor] != '\0'
                    && InputString_inputStringCursor < 8)
            {
                InputString_inputStringCursor++;
                InputString_inputStringLength++;
                InputString_inputStringChar = 0;
                changed = true;
            }
        }

        // The character chosen by any of the three keys is written at the cursor, overwriting what
        // was there.
        if (changed)
        {
            InputString_inputString[InputString_inputStringCursor] = InputString_inputJoyString.charAt(InputString_inputStringChar);
            InputString_inputChanged = true;
        }
    }

    private static void InputString_updateStringChar()
    {
        InputString_inputStringChar = -1;

        // Find the character currently on the char array in inputJoyString
        char chr = InputString_inputString[InputString_inputStringCursor];

        int i = InputString_inputJoyString.length();

        // Scans from the end, so the highest matching index is used; an empty '\0' slot usually
        // matches nothing and leaves the index at -1.
        while (i-- > 0)
        {
            if (InputString_inputJoyString.charAt(i) == chr)
            {
                InputString_inputStringChar = i;
                return;
            }
        }
    }

    public static void InputString_paintInputString(Graphics g, int x, int y)
    {
        String str = (new String(InputString_inputString)).trim();

        if (!InputString_inputEmpty)
        {
            paintTooltips(g, TOOLTIP_OK);
            paintTooltips(g, TOOLTIP_DEL);
        }
        else
        {
            paintTooltips(g, TOOLTIP_BACK);
        }

        // The x argument is overwritten: the text is centred on x = 64, the middle of the
        // 128-pixel-wide layout also filled by Demo_paint.
        x = 64 - (FontMgr.stringWidth(0, str) >> 1);

        int xOffset = 0;
        int cursorX = 0;

        // At 8 or more the cursor sits after the whole string; otherwise it sits after the first
        // cursor characters, so "BOB" with cursor 1 puts it after the width of "B".
        if (InputString_inputStringCursor >= 8)
        {
            cursorX = FontMgr.stringWidth(0, str);
        }
        else
        {
            cursorX = FontMgr.substringWidth(0, str, xOffset, InputString_inputStringCursor);
        }

        // Draw the entered text
        g.setColor(16777215);

        FontMgr.drawString(newStage.enterNameBgMenu.curLozenges[0].getLozengeFont(), g, str, x, y - 2, Graphics.LEFT | Graphics.TOP);

        int curPos = x + cursorX;

        // Draw current position
        if ((tick & 8) > 0)
        {
            g.setColor(16777215);
            // The cursor is a 2-pixel bar, one maximum character width wide, drawn 5 pixels above
            // the bottom of the character height.
            g.fillRect(curPos, y + FontMgr.getCharHeight(0) - 5, FontMgr.maxCharWidth[0], 2);
        }
    }

    private static void InputString_paintBox(Graphics g, int boxX, int boxY, int boxW, int boxH)
    {
        g.setColor(0, 0, 0);
        g.fillRect(boxX, boxY, boxW, boxH);
    }

    public static void InputString_toggle_shift()
    {
        if (InputString_toggle_shift)
        {
            InputString_toggle_shift = false;
        }
        else
        {
            InputString_toggle_shift = true;
        }

    }

// End New Text Input Code
    private static int Demo_state;
    private static DeviceImage Demo_imgLogo;
    private static String[] Demo_splitText;
    public static MenuStage Demo_menuDemoEnd;
    public static Lozenge Demo_fullScreenQuizLozenge;

    private static void Demo_setEndOfDemoMillionaireMenu()
    {
        // The four option texts are labelled A to D by adding i to 'A', so i = 2 gives "C".
        String[] tempMenuOptions = new String[]
        {
            text[132], text[203], text[204], text[133]
        };

        Demo_menuDemoEnd = new MenuStage(Main.instance.engine);

        String[] menu = new String[4];

        for (int i = 0; i < 4; i++)
        {
            StringBuffer sb = new StringBuffer();
            sb.append((char) (('A') + i));
            menu[i] = sb.toString();
        }

        Demo_menuDemoEnd.initMenuList(text[205], menu, tempMenuOptions, true,
            0, newStage);

        for (int i = 0; i < tempMenuOptions.length; i++)
        {
            Demo_menuDemoEnd.curLozenges[i].alignment = Graphics.HCENTER;
        }

        Demo_menuDemoEnd.setCallback(MainStage.rootMenu, Main.instance.engine);

        Demo_menuDemoEnd.setMenuAction((byte) 0, true);
        Demo_menuDemoEnd.setMenuAction((byte) 1, true);
        Demo_menuDemoEnd.selectedIndex = 0;


        // The full-screen lozenge sits 2 pixels below the title, and the menu list starts 2 pixels
        // below that lozenge, so the lozenge must be placed and filled before startY is computed.
        Demo_fullScreenQuizLozenge = new Lozenge(null, null, 0, Demo_menuDemoEnd.titleLozenge.getHeight() + Demo_menuDemoEnd.titleLozenge.y + 2, 0, (byte) 1, 5 + 50, newStage);
        Demo_fullScreenQuizLozenge.setState((byte) 0);
        Demo_fullScreenQuizLozenge.setText(null, text[202], 0);

        Demo_menuDemoEnd.isEndOfDemoMenu = true;
        Demo_menuDemoEnd.startY = Demo_fullScreenQuizLozenge.y + Demo_fullScreenQuizLozenge.getHeight() + 2;
        setCurrentGameStage(Demo_menuDemoEnd);

        // Demo_init sets state 30 before calling this, so for demo states 3 and 4 the final state
        // is 100.
        Engine.state = 100;

        // Deletes the current profile's save record, then stores the "-1" pack marker with
        // saveRMS(0).
        deleteBytes(text[102] + "save" + PlayerProfile.currProfileName());

        Engine.currQuestionPackBeingPlayed = "-1";
        Engine.saveRMS(0);
    }

    public static void Demo_init(int demoState)
    {
        Demo_state = demoState;

        if (Demo_state == 1)
        {
            // Reads the ms-demoMode JAD property; any value above 0 becomes trial mode 2 and puts
            // "Demo " in front of texts 163 and 106.
            String demoModeStr = getJadValue("ms-demoMode");

            if (demoModeStr != null)
            {
                Demo_demoMode = Integer.valueOf(demoModeStr);
            }

            if (Demo_demoMode > 0)
            {
                Demo_demoMode = 2;

                System.out.println("INIT:");

                text[163] = "Demo " + getText(163);
                text[106] = "Demo " + getText(106);

                String demoUrl = getJadValue("ms-demoUrl");

                // Without ms-demoUrl the mode drops back to 0, but the "Demo " prefixes already
                // applied remain.
                if (demoUrl == null)
                {
                    Demo_demoMode = 0;
                }
            }

            return;
        }

        if (Demo_imgLogo == null)
        {
            // demo.png is loaded only once and kept until Demo_close(true); a missing file leaves
            // the logo null and the layout skips it.
            byte[] buffer = ResourceMaster_getResourceFromJar("demo.png");

            if (buffer != null)
            {
                Demo_imgLogo = new DeviceImage(buffer);
            }
        }

        state = 30;

        String newPaintString = null;

        if (Demo_state == 2)
        {
            newPaintString = text[123] + "\n\n";
            newPaintString += text[229];
        }
        else if (Demo_state == 3 || Demo_state == 4)
        {
            newPaintString = text[230] + "\n\n";
            newPaintString += text[231];
            Demo_setEndOfDemoMillionaireMenu();
        }

        // Wraps the chosen text to 120 pixels with font 0 for Demo_paint.
        Demo_splitText = getStrings(newPaintString, 120, 0);
    }

    public static void Demo_close(boolean full)
    {
        // Only a full close releases the logo and text; otherwise they are kept for reuse.
        if (full)
        {
            Demo_imgLogo = null;
            Demo_splitText = null;
        }
    }

    public static boolean Demo_isEnabled()
    {
        return Demo_demoMode != 0;
    }

    /**
     * Only index 0 has a value, text[230]; any other index gives null.
     */
    public static Object Demo_getMenuOption(int valueIndex)
    {
        switch (valueIndex)
        {
            case 0:
                return text[230];

        }

        return null;
    }

    public static void Demo_setMenuOption(int valueIndex, String val)
    {
        switch (valueIndex)
        {
            // Index 0 opens the demo URL; val is not used.
            case 0:

                Demo_doPush();

                break;

        }

        return;
    }

    public static void Demo_tick()
    {
        // Key 64 in state 2 starts the game from the root menu; in states 3 and 4, mode 1 shows
        // the download menu with a callback back to the root menu, and any other mode opens the
        // demo URL.
        if (Engine.key(64))
        {
            if (Demo_state == 2)
            {
                Demo_close(true);
                Engine.state = 100;
                newStage.startGame(MainStage.rootMenu);
            }
            else if (Demo_state == 3 || Demo_state == 4)
            {
                if (Demo_demoMode == 1)
                {
                    MainStage.demoDownloadMenu.setCallback(MainStage.rootMenu, GameStage.gameScreen);

                    setCurrentGameStage(MainStage.demoDownloadMenu);
                    state = 100;
                }
                else
                {
                    Demo_doPush();
                }

            }
        }
        else if (Engine.key(128))
        {
            if (Demo_state == 2)
            {
                Engine.exit();
            }
            else if (Demo_state == 3 || Demo_state == 4)
            {
                Demo_close(true);
                setCurrentGameStage(MainStage.rootMenu);
                state = 100;
            }
        }
    }

    public static void Demo_paint(Graphics g)
    {
        if (newStage.bgImage == null)
        {
            g.setColor(1249814);
            g.fillRect(0, 0, 128, 160);
        }
        else
        {
            newStage.bgImage.drawImage(g, 0, 0);
        }

        int logoX = scaleY(3);
        int logoY = scaleY(5);
        // logoX is used as the logo's y coordinate, and text starts below the logo plus the
        // scaleY(5) gap; if the scale gave 3 and 5 and the logo were 40 pixels tall, text would
        // start at 48.
        int curY = logoX + (Demo_imgLogo != null ? Demo_imgLogo.height : 0) + logoY;

        int lineY = FontMgr.getCharHeight(0);
        g.setColor(16777215);

        // The game name is wrapped to 118 pixels on first paint and cached, so later changes to
        // text[163] are not rewrapped.
        if (Demo_gameNameWrapped == null)
        {
            Demo_gameNameWrapped = getStrings(text[163], 118, 0);
        }

        // Starting one line higher lets the loop add a line before every draw, so the first line
        // lands on the computed start.
        curY -= lineY;

        for (int i = 0; i < Demo_gameNameWrapped.length; i++)
        {
            curY += lineY;
            FontMgr.drawString(0, g, Demo_gameNameWrapped[i], 64, curY, Graphics.HCENTER | Graphics.TOP);
        }

        if (Demo_splitText != null)
        {
            for (int i = 0; i < Demo_splitText.length; i++)
            {
                curY += lineY;

                FontMgr.drawString(0, g, Demo_splitText[i], 64, curY, Graphics.HCENTER | Graphics.TOP);
            }
        }

        // Draw Logo
        if (Demo_imgLogo != null)
        {
            // Centres the logo in the 128-pixel width; a 100-pixel logo is drawn at x = 14.
            int imgX = (128 - Demo_imgLogo.width) >> 1;
            Demo_imgLogo.drawImageNoClipping(g, imgX, logoX);
        }

        if (Demo_state == 2)
        {
            Demo_paintTextTips(g, 234, 236);
        }
        else
        {
            Demo_paintTextTips(g, 233, 235);
        }
    }

    private static void Demo_paintTextTips(Graphics g, int posOne, int posTwo)
    {
        // Labels are drawn one pixel above the bottom of the 160-pixel layout, left-aligned at x =
        // 1 and right-aligned at x = 127, and reverseTooltips swaps which text goes on each side.
        FontMgr.drawString(0, g, text[!reverseTooltips ? posOne : posTwo], 1, 160 - FontMgr.getCharHeight(0) - 1, Graphics.TOP | Graphics.LEFT);
        FontMgr.drawString(0, g, text[!reverseTooltips ? posTwo : posOne], 127, 160 - FontMgr.getCharHeight(0) - 1, Graphics.TOP | Graphics.RIGHT);
    }

    public static void Demo_doPush()
    {
        // Opens the ms-demoUrl JAD value through MainStage.launchBrowser.
        MainStage.launchBrowser(getJadValue("ms-demoUrl"));
    }

    public static final void CutScene_init()
    {
    }

    public static final boolean CutScene_tickStudio()
    {
        return true;
    }

    public static final void CutScene_paintStudio(Graphics g)
    {
    }

    public static final void CutScene_tickPen(int penX, int penY)
    {
    }

    public static final void CutScene_paintPen(Graphics g)
    {
    }

    public static final void CutScene_setScene(int initScene)
    {
    }

    public static final void CutScene_unload()
    {
    }
}
