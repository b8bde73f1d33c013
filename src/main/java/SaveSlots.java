import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Manages multiple save slots by serializing player progress data to a file.
 */
final class SaveSlots
{
    /** Names of the three available save slots. */
    static String[] slotNames;

    /** Short descriptions for each slot. */
    public static String[] slotSerials;

    // Per-slot player stats
    public static int[] slotGamesPlayed;
    public static int[] slotGamesWon;
    public static int[] slotMoneyWon;
    public static int[] slotBestStreak;
    public static int[] slotBestScore;
    public static int[] slotTotalScore;
    public static int[] slotFastestAverage;
    public static int[] slotAverage;
    public static int[] slotMoneyLost;
    public static int[] slotBestOrderScore;
    public static int[] slotCurrentStreak;
    public static int[] slotTimeUsed;
    public static int[] slotUploadedScore;

    /** Index of the currently active slot. */
    public static int currentSlot;

    /** The dialog currently displayed (slot info screen). */
    public static MenuScreen currentDialog;

    /**
     * Every per-slot array holds exactly three entries, matching the bound of 3 in every loop
     * below; names start null until load or clearSlot fills them.
     */
    static
    {
        slotNames = new String[3];
        slotSerials = new String[3];
        slotGamesPlayed = new int[3];
        slotGamesWon = new int[3];
        slotMoneyWon = new int[3];
        slotBestStreak = new int[3];
        slotBestScore = new int[3];
        slotTotalScore = new int[3];
        slotFastestAverage = new int[3];
        slotAverage = new int[3];
        slotMoneyLost = new int[3];
        slotBestOrderScore = new int[3];
        slotCurrentStreak = new int[3];
        slotTimeUsed = new int[3];
        slotUploadedScore = new int[3];
        currentSlot = 0;
    }

    /**
     * Loads save slot data from the "profiles" file.
     */
    public static void load()
    {
        // Any failure is swallowed, so a missing or unreadable file leaves the slots as they were.
        // readSlots catches its own errors, so a truncated file updates the fields read so far and
        // keeps the rest.
        try
        {
            // The file name is MillionaireCanvas.texts[102] followed by "profiles", the same name
            // save writes to.
            byte[] data = MillionaireCanvas.readStore(new StringBuffer().append(MillionaireCanvas.texts[102]).append("profiles").toString());
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            readSlots(dis);
            dis.close();
            bais.close();
        }
        catch (Exception e) { }
    }

    /**
     * Saves all save slot data to the "profiles" file.
     */
    public static void save()
    {
        try
        {
            // The whole record is built in memory first, so the file is written by a single
            // writeFile call.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            writeSlots(dos);
            // Taking the bytes before close is enough here: DataOutputStream writes straight
            // through to the ByteArrayOutputStream without buffering.
            MillionaireCanvas.writeStore(new StringBuffer().append(MillionaireCanvas.texts[102]).append("profiles").toString(), baos.toByteArray());
            dos.close();
            baos.close();
        }
        catch (Exception e) { }
    }

    /**
     * Reads all save slot fields from the data stream.
     *
     * @param stream The input stream to read from
     */
    private static void readSlots(DataInputStream stream)
    {
        try
        {
            // Layout is one int for currentSlot, then per slot two UTF strings and twelve ints, in
            // exactly the order writeSlots uses. slotCurrentStreak is not part of the record on either
            // side.
            currentSlot = stream.readInt();
            for (int i = 0; i < 3; i++)
            {
                readSlot(stream, i);
            }
        }
        catch (Exception e) { }
    }

    /**
     * Reads one slot's record, two UTF strings and twelve ints, into slot i.
     */
    private static void readSlot(DataInputStream stream, int i) throws Exception
    {
                slotNames[i] = stream.readUTF();
                slotSerials[i] = stream.readUTF();
                slotGamesPlayed[i] = stream.readInt();
                slotGamesWon[i] = stream.readInt();
                slotMoneyWon[i] = stream.readInt();
                slotBestStreak[i] = stream.readInt();
                slotBestScore[i] = stream.readInt();
                slotTotalScore[i] = stream.readInt();
                slotFastestAverage[i] = stream.readInt();
                slotAverage[i] = stream.readInt();
                slotMoneyLost[i] = stream.readInt();
                slotBestOrderScore[i] = stream.readInt();
                slotTimeUsed[i] = stream.readInt();
                slotUploadedScore[i] = stream.readInt();
    }

    /**
     * Writes all save slot fields to the data stream.
     *
     * @param stream The output stream to write to
     */
    private static void writeSlots(DataOutputStream stream)
    {
        try
        {
            stream.writeInt(currentSlot);
            for (int i = 0; i < 3; i++)
            {
                // A failure inside one slot is caught here, and the loop goes on to write the next
                // slot.
                try
                {
                    writeSlot(stream, i);
                }
                catch (Exception e) { }
            }
        }
        catch (Exception e) { }
    }

    /**
     * Writes slot i's record, two UTF strings and twelve ints.
     */
    private static void writeSlot(DataOutputStream stream, int i) throws Exception
    {
                    stream.writeUTF(slotNames[i]);
                    stream.writeUTF(slotSerials[i]);
                    stream.writeInt(slotGamesPlayed[i]);
                    stream.writeInt(slotGamesWon[i]);
                    stream.writeInt(slotMoneyWon[i]);
                    stream.writeInt(slotBestStreak[i]);
                    stream.writeInt(slotBestScore[i]);
                    stream.writeInt(slotTotalScore[i]);
                    stream.writeInt(slotFastestAverage[i]);
                    // Guards the division below. With level 0, the previously stored average is
                    // written unchanged.
                    if (slotGamesPlayed[i] != 0)
                    {
                        // Integer division, updated in memory as a side effect of saving. For
                        // example, 17 correct over 5 levels stores 3.
                        slotAverage[i] = slotMoneyWon[i] / slotGamesPlayed[i];
                    }
                    stream.writeInt(slotAverage[i]);
                    stream.writeInt(slotMoneyLost[i]);
                    stream.writeInt(slotBestOrderScore[i]);
                    stream.writeInt(slotTimeUsed[i]);
                    stream.writeInt(slotUploadedScore[i]);
    }

    /**
     * Returns one slot's record, laid out as in the profiles file, for uploading.
     *
     * @param slot The slot index (0-2)
     */
    public static byte[] getProfileAsByteArray(int slot) throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeSlot(new DataOutputStream(baos), slot);
        return baos.toByteArray();
    }

    /**
     * Shows a downloaded slot record in the slot info dialog. The record fills the current slot
     * only while the dialog is built; the stored slots are then read back.
     *
     * @param data One slot record, as getProfileAsByteArray writes it
     */
    public static void load(byte[] data)
    {
        try
        {
            readSlot(new DataInputStream(new ByteArrayInputStream(data)), currentSlot);
        }
        catch (Exception e) { }
        openSlotInfo(currentSlot);
        load();
    }

    /**
     * Returns the name of the currently active slot.
     *
     * @return The current slot's name string
     */
    public static String getCurrentSlotName()
    {
        // currentSlot must be 0 to 2. After load it holds whatever int the file contained.
        return slotNames[currentSlot];
    }

    /**
     * Clears all three save slots by resetting their data to defaults.
     */
    public static void clearAll()
    {
        // clearSlot selects each slot in turn, so currentSlot ends at 2 after the loop, not 0.
        currentSlot = 0;
        for (int i = 0; i < 3; i++)
        {
            clearSlot(i);
        }
    }

    /**
     * Clears a single save slot, deleting its file and resetting stats.
     *
     * @param slot The slot index to clear (0-2)
     */
    public static void clearSlot(int slot)
    {
        // Clearing a slot also makes it the current slot.
        currentSlot = slot;
        // The per-slot save file is named after the slot's current name, so it must be deleted
        // before the name is reset below.
        MillionaireCanvas.deleteStore(new StringBuffer().append(MillionaireCanvas.texts[102]).append("save").append(slotNames[currentSlot]).toString());
        // MillionaireCanvas.texts[167] is the default name of an empty slot.
        slotNames[currentSlot] = MillionaireCanvas.texts[167];
        slotSerials[currentSlot] = "";
        slotGamesPlayed[currentSlot] = 0;
        slotGamesWon[currentSlot] = 0;
        slotMoneyWon[currentSlot] = 0;
        slotBestScore[currentSlot] = 0;
        slotTotalScore[currentSlot] = 0;
        slotAverage[currentSlot] = 0;
        slotBestOrderScore[currentSlot] = 0;
        slotFastestAverage[currentSlot] = 0;
        slotMoneyLost[currentSlot] = 0;
        slotCurrentStreak[currentSlot] = 0;
        slotTimeUsed[currentSlot] = 0;
        slotBestStreak[currentSlot] = 0;
        slotUploadedScore[currentSlot] = 0;
    }

    /**
     * Opens a dialog showing the stats for a save slot.
     *
     * @param slot The slot index to display
     */
    public static void openSlotInfo(int slot)
    {
        // menuStrings alternates label and value, 18 entries in all.
        currentDialog = new MenuScreen(Main.instance.game);
        currentDialog.indicatorsOnly = true;
        String[] menuStrings =
        new String[]
        {
            MillionaireCanvas.texts[179], new StringBuffer().append("").append(slotGamesPlayed[slot]).toString(), MillionaireCanvas.texts[180], new StringBuffer().append("").append(slotGamesWon[slot]).toString(), MillionaireCanvas.texts[181],
            new StringBuffer().append("").append(MillionaireCanvas.texts[52]).append(slotMoneyWon[slot]).toString(), MillionaireCanvas.texts[183], new StringBuffer().append("").append(slotBestScore[slot]).toString(), MillionaireCanvas.texts[184],
            new StringBuffer().append("").append(slotTotalScore[slot]).toString(), MillionaireCanvas.texts[185], new StringBuffer().append(slotFastestAverage[slot]).append("").toString(), MillionaireCanvas.texts[186],
            new StringBuffer().append(MillionaireCanvas.texts[52]).append(slotAverage[slot]).toString(), MillionaireCanvas.texts[187], new StringBuffer().append(MillionaireCanvas.texts[52]).append(slotMoneyLost[slot]).toString(), MillionaireCanvas.texts[188],
            new StringBuffer().append("").append(slotBestOrderScore[slot]).toString()
        };

        currentDialog.showSideArrows = true;
        currentDialog.createListScreen(slotNames[slot], null, menuStrings, false, 0, MillionaireCanvas.gameHandler);

        // Odd indices 1 to 17 are the nine value rows. Disabled items skip the marquee branch in
        // MenuItem.draw, and selected items use font variant 6.
        for (int i = 1; i < 18; i += 2)
        {
            currentDialog.items[i].disabled = true;
            currentDialog.items[i].selected = true;
        }

        // Only the second soft key is offered on this screen.
        currentDialog.softKeyEnabled[0] = false;
        currentDialog.softKeyEnabled[1] = true;
        MillionaireCanvas.setScreen(currentDialog);
    }

    /**
     * Checks whether a slot with the given name exists.
     *
     * @param name The slot name to search for
     * @return true if a slot with that name is found
     */
    public static boolean hasSlot(String name)
    {
        for (int i = 0; i < 3; i++)
        {
            // name must be non-null. Null entries in slotNames simply do not match.
            if (name.equals(slotNames[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the current slot is the cheat slot.
     *
     * @return true if the current slot name is "CHEAT"
     */
    public static boolean isCheatSlot()
    {
        // slotNames[currentSlot] must be non-null here, so load or clearSlot has to run first.
        if (slotNames[currentSlot].equals("CHEAT"))
        {
            return true;
        }
        return false;
    }
}
