import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Static hub for the game: raw key codes become bit masks, strings load from a resource table,
 * byte arrays persist in record stores, stages are switched, and the question pack download lists
 * and screens are kept here.
 */
public class Engine extends Device implements Runnable, CommandListener
{

    /**
     * Both handleEvent() and clearHideNotify() clear this flag.
     */
    public static boolean handleEvent;
    /**
     * While true, both keyPressed and keyReleased clear the key buffers and return. handleEvent()
     * sets it back to false.
     */
    public static boolean ignoreKeys;
    public static boolean running;
    private static String exitUrl;
    public static boolean hideNotify;
    public static Main parent;
    public static Engine instance;
    public static Random random;
    /**
     * Starts as GS_UNUSED. handleEvent() copies it into pauseState before switching to GS_PAUSE.
     */
    public static int state;
    public static int pauseState;
    /**
     * doRepaint sets this true and then yields until it turns false, so the paint path has to
     * clear it or the calling thread keeps spinning.
     */
    private static boolean isPainting;
    public static GameStage curGameStage;
    static MainStage newStage;
    /**
     * Filled by initText and read by index through getText.
     */
    public static String text[];
    static String strDebug;
    /**
     * Bit mask of keys currently held: a press sets the mapped bits and a release clears them.
     */
    private static int keysPressed;
    /**
     * Bit mask of presses not yet consumed. key() and hasAnyKeyPressed() clear the whole mask when
     * they report a press, so a release does not undo a short tap.
     */
    public static int keyLatch;
    /**
     * Raw key code of the most recent accepted press.
     */
    public static int keyUnmapped;
    /**
     * Reset to -1 on every accepted key release.
     */
    public static int qwertyInput;
    public static boolean requestedURL;
    public static Vector downloadPackNames;
    /**
     * Next free slot in clientAnswerName, clientAnswerId and clientAnswerFileSize.
     * setCurrClientAnswer advances it without a bounds check, so those arrays must already be
     * allocated large enough.
     */
    public static int clientCurrAnswer;
    public static String clientAnswerName[];
    public static long clientAnswerId[];
    public static int clientAnswerFileSize[];
    public static String clientBillingAnswerName[];
    public static long clientBillingAnswerId[];
    /**
     * Next free slot in the billing answer arrays, advanced by setCurrClientBillingAnswer.
     */
    public static int clientBillingCurrAnswer;
    public static String billingQuestionTitle;
    public static String billingQuestionInfo;
    public static String currQuestionPackName;
    static MenuStage questionPackMenu;
    static MenuStage billingQuestionMenu;
    static MenuStage comFailureForm;
    static MenuStage qPackDownloadInfoForm;
    static String qPackDownloadInfoFormTitle;

    static 
    {
        random = new Random();
        state = GS_UNUSED;
        strDebug = "";
        qwertyInput = -1;
        requestedURL = false;
        downloadPackNames = new Vector();
        clientCurrAnswer = 0;
        clientBillingCurrAnswer = 0;
    }

    public static void setColor(Graphics g, int col)
    {
        g.setColor(col);
    }

    public static void setARGBColor(Graphics g, int col)
    {
    }

    /**
     * Any failure is swallowed, so deleting a store that does not exist is not an error.
     */
    public static void deleteBytes(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch(Exception e) { }
    }

    /**
     * Keeps exactly one record per store. The old store is removed first, so the reopened store is
     * normally empty and buf becomes record ID 1, which readBytes(name) reads back.
     */
    public static void writeBytes(String name, byte buf[])
        throws Exception
    {
        try
        {
            // Deletion fails when the store does not exist yet, which is the normal case on a
            // first save.
            RecordStore.deleteRecordStore(name);
        }
        catch(Exception e) { }
        RecordStore rs = RecordStore.openRecordStore(name, true);
        // setRecord only runs if the delete above failed and the old record 1 is still present.
        if(rs.getNumRecords() == 0)
            rs.addRecord(buf, 0, buf.length);
        else
            rs.setRecord(1, buf, 0, buf.length);
        rs.closeRecordStore();
    }

    public static byte[] readBytes(String name)
        throws Exception
    {
        byte buf[] = null;
        // Opened with create set to false, so a missing store throws instead of yielding null.
        RecordStore rs = RecordStore.openRecordStore(name, false);
        buf = rs.getRecord(1);
        rs.closeRecordStore();
        return buf;
    }

    /**
     * The zero-based index maps to record ID index+1. The finally block closes the store even when
     * the record is missing.
     */
    public static byte[] readBytes(String name, int index)
        throws Exception
    {
        byte buf[] = null;
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try
        {
            buf = rs.getRecord(index+1);
        }
        finally
        {
            rs.closeRecordStore();
        }
        return buf;
    }

    /**
     * Pads the store with empty records so that record ID index+1 exists. For example, with 2
     * records and index 4, empty records become IDs 3 and 4 and buf is added as ID 5. This assumes
     * record IDs run from 1 with no gaps.
     */
    public static void writeBytes(String name, int index, byte buf[])
        throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        int numRecords = rs.getNumRecords();
        if(numRecords <= index)
        {
            int i = numRecords;
            for(; i < index; i++)
                rs.addRecord(null, 0, 0);

            rs.addRecord(buf, 0, buf.length);
        } else
        {
            rs.setRecord(index+1, buf, 0, buf.length);
        }
        rs.closeRecordStore();
    }

    /**
     * The resource holds an int count followed by that many UTF strings. On a read error text is
     * left as it was, or partly filled with null entries if the count was already read.
     */
    public static void initText(String fileName)
    {
        InputStream is = null;
        try
        {
            is = instance.getClass().getResourceAsStream(fileName);
            DataInputStream dis = new DataInputStream(is);
            text = new String[dis.readInt()];
            for(int i = 0; i < text.length; i++)
                text[i] = dis.readUTF();

        }
        catch(Exception e)
        {
            return;
        }
        finally
        {
            // Closing a null stream, which happens when the resource is missing, throws here and
            // is ignored.
            try
            {
                is.close();
            }
            catch(Exception e) { }
        }
    }

    /**
     * Only the upper bound is checked. An id past the end returns a placeholder such as "No text:
     * 7" instead of throwing.
     */
    public static String getText(int textId)
    {
        if(textId < text.length)
            return text[textId];
        else
            return (new StringBuffer()).append("No text: ").append(textId).toString();
    }

    /**
     * Each parameter replaces the first "%U" still left, in order. For example, "%U scored %U"
     * with {"x","5"} becomes "x scored 5". Extra parameters beyond the markers have no effect.
     */
    public static String getText(int textId, String params[])
    {
        String result = new String(getText(textId));
        if(params.length == 1)
        {
            result = replaceText(result, "%U", params[0]);
        } else
        {
            for(int i = 0; i < params.length; i++)
                result = replaceText(result, "%U", params[i]);

        }
        return result;
    }

    /**
     * Replaces only the first occurrence of old. Without a match, source is returned as is.
     */
    public static String replaceText(String source, String old, String change)
    {
        String result = "";
        int pos = source.indexOf(old);
        if(pos != -1)
            result = (new StringBuffer()).append(source.substring(0, pos)).append(change).append(source.substring(pos + old.length())).toString();
        else
            result = source;
        return result;
    }

    /**
     * Greedy word wrap. Each outer pass builds one line from lineStart. The inner loop extends the
     * line one break point at a time through getWordIndex until the trimmed text is wider than
     * width, then falls back to the previous break point. msg must not be empty, since the first
     * getWordIndex call reads charAt(0).
     */
    public static String[] getStrings(String msg, int width, int fontId)
    {
        Vector strings = new Vector();
        int lineStart = 0;
        int msgLength = msg.length();
        String lineText = null;
        do
        {
            int lineEnd = lineStart;
            int newlineIndex = msg.indexOf('\n', lineEnd);
            do
            {
                // The previous end and text are kept so an overflowing word can be dropped back to
                // the next line.
                int prevLineEnd = lineEnd;
                String prevLineText = lineText;
                lineEnd = getWordIndex(msg, lineEnd);
                // A newline that comes before the next break point ends the line at the newline.
                if(newlineIndex > -1 && newlineIndex < lineEnd)
                    lineEnd = newlineIndex;
                lineText = msg.substring(lineStart, lineEnd).trim();
                if(FontMgr.stringWidth(fontId, lineText) > width)
                {
                    // When the first word alone is too wide, the line is cut to the longest prefix
                    // that fits. If not even one character fits, the whole word stays on the line.
                    if(prevLineEnd == lineStart)
                    {
                        for(int i = lineText.length() - 1; i > 0; i--)
                        {
                            String prefix = lineText.substring(0, i);
                            if(FontMgr.stringWidth(fontId, prefix) <= width)
                            {
                                lineEnd = prevLineEnd + i;
                                lineText = prefix;
                                break;
                            }
                        }

                    } else
                    {
                        lineEnd = prevLineEnd;
                        lineText = prevLineText;
                    }
                    break;
                }
                // Stepping past the '\n' keeps it out of the next line.
                if(lineEnd == newlineIndex)
                {
                    lineEnd++;
                    break;
                }
            } while(lineEnd < msgLength);
            strings.addElement(lineText);
            lineStart = lineEnd;
        } while(lineStart < msgLength);
        String ret[] = new String[strings.size()];
        strings.copyInto(ret);
        return ret;
    }

    /**
     * Returns the next break point after start. A word-unit character breaks right after itself.
     * Otherwise the break falls just past the next space, or earlier at the first word-unit
     * character before it. For example, "ab cd" from 0 returns 3.
     */
    private static int getWordIndex(String msg, int start)
    {
        if(charIsWord(msg.charAt(start)))
            return start + 1;
        int end;
        // The search restarts only while a space sits at index 0.
        for(; (end = msg.indexOf(' ', start)) == 0; start++);
        if(end == -1)
            end = msg.length();
        else
            end++;
        for(start++; start < end; start++)
            if(charIsWord(msg.charAt(start)))
                return start;

        return end;
    }

    /**
     * Characters in these three code point ranges each act as a separate word when wrapping.
     */
    private static boolean charIsWord(int ch)
    {
        return ch >= 11904 && ch < 44032 || ch >= 63744 && ch < 64256 || ch >= 65280 && ch < 65504;
    }

    public static String getJadValue(String key)
    {
        // A missing property stays null. Otherwise surrounding whitespace is removed.
        String value = parent.getAppProperty(key);
        if(value != null)
            value = value.trim();
        return value;
    }

    /**
     * The result lies in -(bound-1) to bound-1 and takes the sign of nextInt. bound must not be 0.
     */
    public static int rnd(int bound)
    {
        // For example, rnd(10) with nextInt giving -23 returns -3.
        return random.nextInt() % bound;
    }

    public static int rndPositive(int bound)
    {
        // The result lies in 0 to bound-1.
        return Math.abs(random.nextInt() % bound);
    }

    public static void paintDebug(Graphics g)
    {
    }

    public static void debugWrite(String message, boolean newLine)
    {
    }

    public static void debugLoad(String fileName)
    {
    }

    public static void setOnScreenDebug(String message)
    {
        strDebug = message;
    }

    private void paintDebugPanel(Graphics g)
    {
    }

    public static String getFreeMemory()
    {
        // Collecting first makes the figure include memory freed from garbage. The shift divides
        // by 1024, so 2097152 bytes shows as "2048 K".
        System.gc();
        return (new StringBuffer()).append(Runtime.getRuntime().freeMemory() >> 10).append(" K").toString();
    }

    public static String getTotalMemory()
    {
        return (new StringBuffer()).append(Runtime.getRuntime().totalMemory() >> 10).append(" K").toString();
    }

    public static boolean isPressed(int keyFlag)
    {
        // Reports held state and consumes nothing.
        return (keysPressed & keyFlag) != 0;
    }

    /**
     * On a match this clears every latched key, not only keyFlag, so other pending presses are
     * dropped as well.
     */
    public static boolean key(int keyFlag)
    {
        if((keyLatch & keyFlag) != 0)
        {
            keyLatch = 0;
            return true;
        } else
        {
            return false;
        }
    }

    public static boolean hasAnyKeyPressed()
    {
        if(keyLatch != 0)
        {
            keyLatch = 0;
            return true;
        } else
        {
            return false;
        }
    }

    public static void resetKeyBuffers()
    {
        keyLatch = keyUnmapped = 0;
    }

    public static void allResetKeyPressed()
    {
        keysPressed = 0;
    }

    /**
     * Simulates a press. The bits stay in keysPressed until a matching release or
     * allResetKeyPressed.
     */
    public static void pushKeyMapping(int key)
    {
        keyLatch |= key;
        keysPressed |= key;
    }

  



    /**
     * Synchronized with keyReleased, so the key masks are updated one event at a time. System back
     * and clear keys are dropped when IGNORE_SYSTEM_KEYS is set. Any exception, including one from
     * the stage handler, is swallowed.
     */
    public synchronized void keyPressed(int code)
    {
        try 
        { 
            if(IGNORE_SYSTEM_KEYS && (code == SYSTEM_BACK_KEY || code == SYSTEM_CLEAR_KEY))
            {
                resetKeyBuffers();
                return;
            }
            int key = getKeyMap(code);
            if(ignoreKeys)
            {
                resetKeyBuffers();
                return;
            }
            keysPressed |= key;
            keyLatch |= key;
            Engine.keyUnmapped = code;
            
           
            // Only in GS_INGAME does the active stage also receive the raw code and its mapped
            // bits.
            if(state == GS_INGAME && newStage != null)
                newStage.keyPressed(code,key);

        }catch(Exception e){}
            }

    /**
     * Clears only the key's bits from keysPressed. keyLatch is left alone, so a press released
     * before the next poll still registers through key().
     */
    public synchronized void keyReleased(int code)
    {
        try
        {
            if(IGNORE_SYSTEM_KEYS && (code == SYSTEM_BACK_KEY || code == SYSTEM_CLEAR_KEY))
            {
                resetKeyBuffers();
                return;
            }
            if(ignoreKeys)
            {
                resetKeyBuffers();
                return;
            }
            int key = getKeyMap(code);
            keysPressed &= ~key;
            Engine.qwertyInput = -1;
        }
        catch (Exception e) {
            
        }
    }

    /**
     * Blocks the caller until the paint path clears isPainting, yielding to other threads while it
     * waits.
     */
    private static void doRepaint()
    {
        isPainting = true;
        instance.repaint();
        instance.serviceRepaints();
        for(; isPainting; Thread.yield());
    }

    /**
     * Skipped entirely while communicating. Otherwise key input is reset and re-enabled. The game
     * switches to GS_PAUSE, after soundFunction(1), only if it is not already paused and text has
     * been loaded.
     */
    private void handleEvent()
    {
        handleEvent = false;
        if(state == GS_COMMUNICATING)
            return;
        resetKeyBuffers();
        ignoreKeys = false;
        if(newStage != null)
            newStage.resetKeyPressTiming();
        if(state != GS_PAUSE)
        {
            soundFunction(1);
            if(text != null)
            {
                // Saved only when not already paused, so a second call cannot overwrite pauseState
                // with GS_PAUSE.
                pauseState = state;
                state = GS_PAUSE;
            }
        }
    }





    /**
     * Replaces the first PLTE chunk of the PNG bytes in png with paletteChunk, which must be a
     * whole chunk with its own length, type and CRC. The bytes 80, 76, 84, 69 are the ASCII chunk
     * type "PLTE". If no match is found, the search falls back to offset 37.
     */
    public static byte[] insertPLTE(byte png[], byte paletteChunk[])
    {
        int loc = 37;
        for(int i = 0; i < png.length - 4; i++)
            if(png[i] == 80 && png[ i +1] == 76 && png[i +2] == 84 && png[i +3] == 69)
            {
                loc = i;
                break;
            }

        // The 4-byte length field comes just before the chunk type. It is read big-endian in the
        // next four lines.
        loc -= 4;
        int length = 0;
        // Masking each shifted byte stops sign extension of negative bytes from spilling into the
        // higher bits. The top byte needs no mask.
        length |= png[loc++] << 24 & -1;
        length |= png[loc++] << 16 & 0xff0000;
        length |= png[loc++] << 8 & 0xff00;
        length |= png[loc++] << 0 & 0xff;
        // Adds 12 for the length, type and CRC fields. For example, type at 37 with 768 data bytes
        // gives loc 33 and a chunk of 780 bytes, so the result is png.length - 780 +
        // paletteChunk.length bytes.
        length += 12;
        byte finalBuffer[] = new byte[png.length - length + paletteChunk.length];
        // Reading the length advanced loc back to the type offset, so subtracting 4 again gives
        // the chunk start. The bytes before it are copied unchanged, then the new chunk, then
        // everything after the old chunk's CRC.
        System.arraycopy(png, 0, finalBuffer, 0, loc -= 4);
        System.arraycopy(paletteChunk, 0, finalBuffer, loc, paletteChunk.length);
        System.arraycopy(png, loc + length, finalBuffer, loc + paletteChunk.length, png.length - (loc + length));
        return finalBuffer;
    }

    /**
     * For example, scaleX(50) is 64 and scaleY(50) is 80. Integer division truncates, so scaleX(1)
     * is 1.
     */
    public static int scaleX(int x)
    {
        return x * 128 / 100;
    }

    public static int scaleY(int y)
    {
        return y * 160 / 100;
    }

    /**
     * When d is from 0 to (1<<PRECISION)-1, n comes back unchanged instead of being divided, so d
     * = 0 never reaches the division. A negative d always divides.
     */
    public static int div(int n, int d)
    {
        if(d >> PRECISION == 0)
            return n;
        else
            return (n << PRECISION) / d;
    }

    public static int intToFixed(int n)
    {
        return n << PRECISION;
    }

    public static int fixedToInt(int n)
    {
        return n >> PRECISION;
    }

    /**
     * There is no guard, so d = 0 throws ArithmeticException.
     */
    public static int divideFixed(int n, int d)
    {
        return (n << PRECISION) / d;
    }

    /**
     * The product a*b must fit in an int before the shift.
     */
    public static int multiFixed(int a, int b)
    {
        return a * b >> PRECISION;
    }

    public void clearHideNotify()
    {
        hideNotify = false;
        handleEvent = false;
    }

    public static void exit()
    {
        
        // Only clears flags; nothing is shut down here.
        running = false;
        if(requestedURL)
            requestedURL = false;
    }

    public static void exitLaunch(String sURL)
    {
        
        running = false;
        // The URL is only stored here.
        exitUrl = sURL;
        if(requestedURL)
            requestedURL = false;
    }

    public static void debug(String message)
    {
    }

    /**
     * Ignores a switch to the current stage. The old stage is hidden before the new one is shown.
     * The root menu gets its selection reset and the help menu starts at its first item. Clearing
     * the key buffers keeps the press that caused the switch from acting on the new stage.
     * newStage must be set.
     */
    public static void setCurrentGameStage(GameStage pNewStage)
    {
        if(curGameStage == pNewStage)
        {
            return;
        } else
        {
            if(curGameStage != null)
                curGameStage.hideNotify(false);
            
            if(pNewStage == newStage.rootMenu)
            {
                resetRootMenuPosition();
                System.gc();
            } else
            if(pNewStage == newStage.helpMenu)
                newStage.helpMenu.selectedIndex = 0;
            pNewStage.showNotify();
            curGameStage = pNewStage;
            resetKeyBuffers();
            return;
        }
    }

    public static void resetRootMenuPosition()
    {
        // In demo mode the selection moves to the lozenge whose first text equals text[232]. If
        // several match, the last one wins.
        if(Demo_isEnabled())
        {
            for(int i = 0; i < newStage.rootMenu.curLozenges.length; i++)
                if(newStage.rootMenu.curLozenges[i].texts[0].equals(text[232]))
                    newStage.rootMenu.selectedIndex = i;

        } else
        {
            newStage.rootMenu.selectedIndex = 0;
        }
        newStage.curState = 0;
        newStage.rootMenu.topIndex = 0;
        newStage.rootMenu.setMenuAction((byte)0, true);
    }

    public static void drawOutlinedString(Graphics g, String str, int x, int y, int fontBitMap)
    {
        // Moves the text up 2 pixels unless bit 0x20 is set in fontBitMap. It is always drawn in
        // white with font 13.
        if((fontBitMap & 0x20) == 0)
            y -= 2;
        g.setColor(0xffffff);
        FontMgr.drawString(13, g, str, x, y, fontBitMap);
    }

    /**
     * Appends at clientBillingCurrAnswer with no bounds check.
     */
    public static void setCurrClientBillingAnswer(String sAnswerName, long answerId)
    {
        clientBillingAnswerName[clientBillingCurrAnswer] = sAnswerName;
        clientBillingAnswerId[clientBillingCurrAnswer] = answerId;
        clientBillingCurrAnswer++;
    }

    /**
     * A pack that is not listed counts as size 0. Free space is measured by opening, and so
     * creating, a store under the pack name, which is deleted afterwards. An exception before
     * getSizeAvailable leaves freeSpace at 0, and equal sizes also give false.
     */
    public static boolean checkIfQPackWillFitInRMS(String sQPackName)
    {
        int freeSpace = 0;
        int qPackSize = 0;
        try
        {
            for(int i = 0; i < clientAnswerName.length; i++)
                if(clientAnswerName[i].equals(sQPackName))
                {
                    qPackSize = clientAnswerFileSize[i];
                    break;
                }

            RecordStore rs = RecordStore.openRecordStore(sQPackName, true);
            freeSpace = rs.getSizeAvailable();
            // an open record store cannot be deleted
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(sQPackName);
        }
        catch(Exception e) { }
        return freeSpace > qPackSize;
    }

    /**
     * Returns 0 when the name is not offered.
     */
    public static long getQPackId(String sQPackName)
    {
        for(int i = 0; i < clientAnswerName.length; i++)
            if(sQPackName.equals(clientAnswerName[i]))
                return clientAnswerId[i];

        return 0L;
    }

    public static void saveDownloadedPackToRMS(byte downloadedPack[])
    {
        try
        {
            // The store name is text[102] followed by the pack name, the same name that
            // loadDownloadPackFromRMS and deleteSaveQPack build. Write failures are swallowed.
            String pName = (new StringBuffer()).append(text[102]).append(currQuestionPackName).toString();
            writeBytes(pName, downloadedPack);
        }
        catch(Exception e) { }
    }

    /**
     * allQuestions holds up to 16 blocks, each preceded by its int byte size. Returns block number
     * blockIndex (zero-based), or null if it is out of range.
     */
    public static byte[] getQuestions(int blockIndex, byte allQuestions[])
    {
        InputStream is = null;
        byte questionData[] = null;
        try
        {
            is = new ByteArrayInputStream(allQuestions);
            DataInputStream dis = new DataInputStream(is);
            // Each block before the wanted one is skipped by its size. If blockIndex is negative
            // or past the last block, the loop ends with questionData null.
            for(int cnt = 0; cnt < NUM_FILE_IN_QPACK; cnt++)
            {
                int size = dis.readInt();
                if(blockIndex == cnt)
                {
                    questionData = new byte[size];
                    dis.read(questionData, 0, questionData.length);
                    break;
                }
                dis.skip(size);
                questionData = null;
            }

            is.close();
            is = null;
            return questionData;
        }
        catch(Exception e)
        {
            return questionData;
        }
    }

    public static byte[] loadDownloadPackFromRMS(String sQPackName)
    {
        byte downloadedPack[] = null;
        try
        {
            // Returns null when the store is missing or unreadable.
            downloadedPack = readBytes((new StringBuffer()).append(text[102]).append(sQPackName).toString());
        }
        catch(Exception e)
        {
            return null;
        }
        return downloadedPack;
    }

    public static void deleteSaveQPack(String sQPackName)
    {
        try
        {
            // The name comes off the in-memory list before the store is deleted, and then
            // saveRMS(RMS_SETTINGS) runs.
            downloadPackNames.removeElement(sQPackName);
            deleteBytes((new StringBuffer()).append(text[102]).append(sQPackName).toString());
            saveRMS(RMS_SETTINGS);
        }
        catch(Exception e) { }
    }

    public static void setAllQPacksDownloadedForm()
    {
       
    }

    /**
     * Sets GS_INGAME so that keyPressed forwards keys to newStage. The form returns to the root
     * menu, with action 0 enabled and action 1 disabled.
     */
    public static void setDownloadInfoForm(String title, String message)
    {
        state = GS_INGAME;
        qPackDownloadInfoFormTitle = title;
        qPackDownloadInfoForm = new MenuStage(Main.instance.engine);
        qPackDownloadInfoForm.initTextBox(title, message, newStage);
        qPackDownloadInfoForm.setCallback(newStage.rootMenu, Main.instance.engine);
        qPackDownloadInfoForm.setMenuAction((byte)0, true);
        qPackDownloadInfoForm.setMenuAction((byte)1, false);
        setCurrentGameStage(qPackDownloadInfoForm);
    }


    public static void setCommunicationFailureScreen(String title, String message)
    {
        // Switching to GS_INGAME before the stage change lets keys reach the new form through
        // keyPressed.
        state = GS_INGAME;
        comFailureForm = new MenuStage(Main.instance.engine);
        comFailureForm.initTextBox(text[165], text[219], newStage);
        comFailureForm.setCallback(newStage.rootMenu, Main.instance.engine);
        comFailureForm.setMenuAction((byte)0, true);
        comFailureForm.setMenuAction((byte)1, false);
        setCurrentGameStage(comFailureForm);
    }

    /**
     * Builds a text box that returns to questionPackMenu, holding a child list of
     * clientBillingAnswerName whose selection goes to questionMenu. The child list takes input
     * focus at once only when the whole text fits on one page.
     */
    public static void setBillingQuestionMenu(String title, String message, MenuStage questionMenu)
    {
        state = 100;
        billingQuestionTitle = title;
        billingQuestionInfo = message;
        billingQuestionMenu = new MenuStage(Main.instance.engine);
        billingQuestionMenu.initTextBox(billingQuestionTitle, billingQuestionInfo, newStage, true);
        billingQuestionMenu.setCallback(questionPackMenu, Main.instance.engine);
        billingQuestionMenu.childMenu = new MenuStage(Main.instance.engine);
        billingQuestionMenu.childMenu.maxMenuHeight = scale(100);
        billingQuestionMenu.childMenu.initMenuList("  ", null, clientBillingAnswerName, true, 0, newStage);
        billingQuestionMenu.childMenu.curState = 0;
        billingQuestionMenu.childMenu.isChildMenu = true;
        billingQuestionMenu.childMenu.parentMenu = billingQuestionMenu;
        billingQuestionMenu.childMenu.setMenuAction((byte)0, true);
        billingQuestionMenu.childMenu.setMenuAction((byte)1, true);
        billingQuestionMenu.childMenu.setCallback(questionMenu, Main.instance.engine);
        if(billingQuestionMenu.linesPerPage == billingQuestionMenu.numLines)
            billingQuestionMenu.childHasInputFocus = true;
        setCurrentGameStage(billingQuestionMenu);
        resetKeyBuffers();
    }

    public static void setQuestionPackMenu()
    {
        
    }

    public static void setNewGameQuestionPackMenu()
    {
   
    }

    /**
     * Appends one offered pack at clientCurrAnswer with no bounds check.
     */
    public static void setCurrClientAnswer(String sAnswerName, long answerId, int qPackFileSize)
    {
        clientAnswerName[clientCurrAnswer] = sAnswerName;
        clientAnswerId[clientCurrAnswer] = answerId;
        clientAnswerFileSize[clientCurrAnswer] = qPackFileSize;
        clientCurrAnswer++;
    }

    public static void drawClientDebug()
    {
    }

    /**
     * Counts the offered names found in downloadPackNames and returns true only when every offered
     * name is found. For example, 3 offered and 2 saved gives 2 != 3, so false. An empty saved
     * list always gives false.
     */
    public static boolean checkAllQPacksDownloaded()
    {
        String sQPack = "";
        int numQpackInlist = 0;
        if(downloadPackNames.size() != 0)
        {
            for(int i = 0; i < clientAnswerName.length; i++)
            {
                for(int j = 0; j < downloadPackNames.size(); j++)
                {
                    sQPack = (String)downloadPackNames.elementAt(j);
                    if(clientAnswerName[i].equals(sQPack))
                    {
                        numQpackInlist++;
                        break;
                    }
                }

            }

            if(numQpackInlist == clientAnswerName.length)
            {
                debug((new StringBuffer()).append("numQpackInlist ").append(numQpackInlist).toString());
                return true;
            } else
            {
                return false;
            }
        } else
        {
            debug("NO QPACKS SAVED!");
            return false;
        }
    }

    public static void showSelectProfileMenu(int selectedIndex, MenuStage callback, String menuTitle)
    {
        newStage.profileMenuSelectedItem = selectedIndex;
        newStage.profileSelectMenu = new MenuStage(Main.instance.engine);
        // Profiles are loaded before the list is built, so the menu shows the stored profile
        // names.
        PlayerProfile.loadProfilesFromRMS();
        newStage.profileSelectMenu.initMenuList(menuTitle, null, PlayerProfile.profileName, true, 0, newStage);
        newStage.profileSelectMenu.setCallback(callback, Main.instance.engine);
        newStage.profileSelectMenu.setMenuAction((byte)1, false);
        setCurrentGameStage(newStage.profileSelectMenu);
    }

    /**
     * For example, scale(100) is 100.
     */
    public static int scale(int y)
    {
        return y * 100 / 100;
    }

    public void setLozengerColourWithLanguage()
    {
        try
        {
            // Clearing bgImage first makes initBgImage load it again. Errors are ignored.
            newStage.bgImage = null;
            newStage.initBgImage();
        }
        catch(Exception e) { }
        // When text[0] is "0", entries 1 to 5 are parsed as ints for lozenge colours 2 to 6, so
        // text[1] sets colour 2. A non-numeric entry throws NumberFormatException, which is not
        // caught here.
        if(text[0].equals("0"))
        {
            for(int i = 0; i < 5; i++)
                Lozenge.changeLozengerColour(2 + i, Integer.parseInt(getText(1 + i)));

        }
        System.gc();
    }

    public final String getTodayDate()
    {
        return "";
    }

    public static boolean canUploadProfile()
    {
        return true;
    }

    public static void savePreviousUploadedScore()
    {
    }




}
