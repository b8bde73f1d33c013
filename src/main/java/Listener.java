/*
 * Static callbacks for a network client that drive the game's online features: question pack
 * listing and download, billing terms, profile upload and download, and the online score table.
 * Nearly every handler branches on MillionaireCanvas.protocolState and reads or writes shared
 * static fields there: the leaderNames and leaderScores vectors, the qpack and profile arrays,
 * billingResult and previousProtocol. receiveHello triggers sendStateRequest, which sends the
 * request that fits the current state. Streamed items such as receiveScore, receiveData and
 * receiveAnswer fill the shared containers, and endScores or endQA then turn them into a screen or
 * a follow-up request. receiveQA must run before receiveAnswer, because it allocates the arrays
 * that receiveAnswer writes into.
 */
import java.io.DataInputStream;

public class Listener {
    public static final byte TRANSPORT = 1;
    
    public static final short PORT = (short) 80;
 
    
    public static final boolean DEBUG = false;
    
    public static final boolean AUTO_PROCESS = true;

    public static final boolean AUTO_REPLY = true;
    
    public static final boolean KEEP_ALIVE = true;
    
    public static final int DATAGRAM_SIZE = 1024;
    
    /**
     * Every member is static, so the class needs no instances; the protected constructor limits
     * who can create one.
     */
    protected Listener() {
    }
    
    /**
     * Set in receiveQA when a tags 1 reply follows protocol state 1. It is read in receiveGetData
     * to send message 61 after a pack is stored. Nothing in this class sets it back to false.
     */
    public static boolean WAS_BILLED = false;
    
    /**
     * No-op handlers; these messages change no state.
     */
    public static void receivePoll(byte transport, int source) {}
    public static void receiveParcel(byte transport, long source, DataInputStream dis) {}

    public static void receiveScores(byte transport, String scope, String key, short gid) {
    }

    public static void endScores(byte transport) {
        // The check on previousProtocol is separate from the protocolState checks below. If both
        // it and protocolState 5 match, the list screen is set last and is the one shown.
        if(MillionaireCanvas.previousProtocol == 4) {
            MillionaireCanvas.state = 100;
            MenuScreen menu = new MenuScreen(Main.instance.game);
            menu.createTextScreen(MillionaireCanvas.texts[172], MillionaireCanvas.texts[177], MillionaireCanvas.gameHandler);
            menu.setBackScreen(MillionaireCanvas.gameHandler.profileMenu, GameScreen.current);
            menu.softKeyEnabled[0] = false;
            menu.softKeyEnabled[1] = true;
            GameCanvasScreen.soundAction(3, 0);
            MillionaireCanvas.setScreen(menu);
        }
        if(MillionaireCanvas.protocolState == 5) {
            MillionaireCanvas.state = 100;
            MillionaireCanvas.downloadDialog = new MenuScreen(Main.instance.game);
            // Labels come from leaderNames, which receiveScore filled with entries such as "3.
            // Alpha" while in state 5. The position chosen in this list is later used as an index
            // into leaderScores.
            String[] profileLabels = new String[MillionaireCanvas.leaderNames.size()];
            for(int i=0; i<MillionaireCanvas.leaderNames.size();i++)
                profileLabels[i] = (String)MillionaireCanvas.leaderNames.elementAt(i);
            // With no profiles on the server the list is empty, and only Back is offered.
            MillionaireCanvas.downloadDialog.createListScreen(MillionaireCanvas.texts[173], null, profileLabels,profileLabels.length > 0,0, MillionaireCanvas.gameHandler);
            MillionaireCanvas.downloadDialog.setBackScreen(MillionaireCanvas.gameHandler.profileMenu, GameScreen.current);
            MillionaireCanvas.downloadDialog.softKeyEnabled[0] = profileLabels.length > 0;
            MillionaireCanvas.downloadDialog.softKeyEnabled[1] = true;
            stopClient();
            GameCanvasScreen.soundAction(3, 0);
            MillionaireCanvas.setScreen(MillionaireCanvas.downloadDialog);
        }
        
        if(MillionaireCanvas.protocolState == 8) {
            // entries come in pairs: name, then score
            for(int i=0; i<MillionaireCanvas.leaderNames.size() >> 1; i++) {
                // Example: with six elements, i runs from 0 to 2, reading names at 0, 2 and 4 and
                // scores at 1, 3 and 5. With an odd count the last element is skipped.
                MillionaireCanvas.gameHandler.scoreNames[1][i] = (String)MillionaireCanvas.leaderNames.elementAt(i << 1);
                // The stored text comes from a long, so a score outside the int range makes
                // parseInt throw here. Nothing in this method catches it.
                MillionaireCanvas.gameHandler.scoreValues[1][i] = Integer.parseInt(((String)MillionaireCanvas.leaderNames.elementAt( (i << 1) + 1)));
            }
            //show the high scores
            MillionaireCanvas.state = 100;
            try {MillionaireCanvas.notifyNetwork();} catch(Exception exe) {}
            stopClient();
            MillionaireCanvas.gameHandler.showHighScoreTable((byte) 1,MillionaireCanvas.gameHandler.highScoresMenu, true);
        }
        
    }

    public static void receiveScore(byte transport, int id, int date, String key, long value, short meta) {
        if(MillionaireCanvas.protocolState == 5) {
            // In state 5 each profile adds exactly one label. This keeps leaderNames aligned with
            // leaderScores, which receiveData extends once per profile.
            MillionaireCanvas.leaderNames.addElement((id) + ". " + key);
        } else
        if(MillionaireCanvas.protocolState == 8) {
            MillionaireCanvas.leaderNames.addElement(key);
            // In state 8 each score adds two elements, name then value, which is the pairing
            // endScores relies on.
            MillionaireCanvas.leaderNames.addElement(value + "");
            
        }
    }

    /**
     * The value is stored as decimal text. In state 6, sendStateRequest parses it back with
     * parseInt to choose which profile data to fetch.
     */
    public static void receiveData(byte transport, String scope, long value) {
        if(MillionaireCanvas.protocolState == 5) {
            MillionaireCanvas.leaderScores.addElement(value + "");
        } else
        if(MillionaireCanvas.protocolState == 8) {
            MillionaireCanvas.leaderScores.addElement(value + "");
        }
    }

    /**
     * No-op handler; redirects are ignored.
     */
    public static void receiveRedirect(byte transport, byte ticks, String address, short port, String bearing) {}
    public static void receiveQA(byte transport, byte tags, String question, String answers, byte[] blob, short ticks) {
        if (MillionaireCanvas.protocolState == 0) {
            MillionaireCanvas.qpackCount = 0;
            // With ticks 0 the earlier arrays are kept, but qpackCount still goes back to 0.
            if(ticks != 0) {
                MillionaireCanvas.qpackNames = new String[ticks];
                MillionaireCanvas.qpackIds = new long[ticks];
                MillionaireCanvas.qpackSizes = new int[ticks];
            }
        }
        else {
            // When billingResult is 0, the tags 0 branch and the tags 1 branch make the same
            // changes. The only difference is that tags 1 can also set WAS_BILLED.
            if (tags == 0 && MillionaireCanvas.billingResult == 0) {
                //set the state so player can CONFIRM billing...
                MillionaireCanvas.previousProtocol = MillionaireCanvas.protocolState;
                MillionaireCanvas.protocolState = 2;
                // Sized by ticks, so receiveAnswer can store at most ticks profiles before it runs
                // past the end of the array.
                MillionaireCanvas.profileNames = new String[ticks];
                MillionaireCanvas.profileValues = new long[ticks];
                MillionaireCanvas.profileCount = 0;
                MillionaireCanvas.serverName = question;
                MillionaireCanvas.pendingTitle  = answers;
            }
            if(tags == 1) {
                MillionaireCanvas.previousProtocol = MillionaireCanvas.protocolState;
                if(MillionaireCanvas.previousProtocol == 1)
                {
                    //we MUST have been billed
                    WAS_BILLED = true;
                }
                //set the state so player can CONFIRM online profile download
                MillionaireCanvas.protocolState = 2;
                MillionaireCanvas.profileNames = new String[ticks];
                MillionaireCanvas.profileValues = new long[ticks];
                MillionaireCanvas.profileCount = 0;
                MillionaireCanvas.serverName = question;
                MillionaireCanvas.pendingTitle  = answers;
            }
        } 
    }
    public static void endQA(byte transport) {
        
        switch(MillionaireCanvas.protocolState)
        {
            case 0:{
                    // State 0 is the question pack browser. It has no form of its own to show
                    // once the pack list has arrived.
                    if(MillionaireCanvas.allQpacksDownloaded()) {
                    }
                break;}            
            case 2:
            case 4:
            case 6: {
                // The transport of the closing message becomes the payment type for the purchase
                // or prompt that follows.
                MillionaireCanvas.paymentType = transport ;
                if(MillionaireCanvas.protocolState == 2)
                {
                    // The state is restored before sending, so the reply to the purchase is
                    // handled in the state that existed before state 2.
                    MillionaireCanvas.protocolState = MillionaireCanvas.previousProtocol;
                    
                    try{
                        // Buys the first profile received. If no answer arrived, profileValues[0]
                        // is out of bounds, and the catch below swallows that together with any
                        // send error.
                        MillionaireCanvas.sendPurchase((byte)MillionaireCanvas.paymentType, MillionaireCanvas.profileValues[0]);
                        MillionaireCanvas.notifyNetwork();
                    }catch(Exception exe){
                        
                    }
                }
                else {
                    
                    // Here the state is 4 or 6, so after the prompt the back target is the profile
                    // menu; from any other earlier state it is the main menu.
                    if(MillionaireCanvas.previousProtocol == 4 
                       || MillionaireCanvas.previousProtocol == 6) {
                        MillionaireCanvas.showPrompt(MillionaireCanvas.serverName, 
                                                       MillionaireCanvas.pendingTitle,
                                                       MillionaireCanvas.gameHandler.profileMenu);
                    }
                    else {
                        MillionaireCanvas.showPrompt(MillionaireCanvas.serverName, 
                                                      MillionaireCanvas.pendingTitle,
                                                      GameEngine.mainMenu);
                    }
                }break;
            }

        }
        
    }
    
    public static void receiveAnswer(byte transport, long id, String string, byte[] blob) {
       if (MillionaireCanvas.protocolState == 0) {
           
           // In state 0 the first int of the blob, read at offset 0, is stored along with the
           // answer.
           MillionaireCanvas.qpackNames[MillionaireCanvas.qpackCount] = string;
           MillionaireCanvas.qpackIds[MillionaireCanvas.qpackCount] = id;
           // Big-endian assembly: bytes 00 00 01 00 give 256. The blob must hold at least four
           // bytes.
           MillionaireCanvas.qpackSizes[MillionaireCanvas.qpackCount] = (blob[0] & 0xff) << 24 | (blob[1] & 0xff) << 16 | (blob[2] & 0xff) << 8 | (blob[3] & 0xff);
           // The count is not checked against the array length, so more answers than the ticks
           // sent in receiveQA would throw.
           MillionaireCanvas.qpackCount++;
       }
       
       // These checks are separate, but protocolState cannot be both 0 and 2, so at most one of
       // them runs per answer.
       if(MillionaireCanvas.protocolState == 2) {
           MillionaireCanvas.profileNames[MillionaireCanvas.profileCount] = string;
           MillionaireCanvas.profileValues[MillionaireCanvas.profileCount] = id;
           MillionaireCanvas.profileCount++;
       }
    }

    public static void receiveHello(byte transport, String serial, String release, int build	, long clock ) {
        // Only an empty or one-character serial is replaced, so an existing serial is kept. The
        // slot entry must not be null.
        if(SaveSlots.slotSerials[ SaveSlots.currentSlot ].length() <= 1   )
            SaveSlots.slotSerials[ SaveSlots.currentSlot ] = serial;
        
        sendStateRequest();
    }
    
    public static void sendStateRequest() {
        // The upload goes to the same score board that the profile list is read from.
        String scope = MillionaireCanvas.getJadProperty("Glu-Scope");
        // Falls back to DEFAULT when the application descriptor has no scope property.
        if(scope == null) {
            scope = "DEFAULT";
        }
        
        // States 4 and 6 report send failures through receiveFailure so the user sees an error.
        // Failures in state 7, states 5 and 8, and the default branch are swallowed silently.
        if(MillionaireCanvas.protocolState == 4
           || MillionaireCanvas.protocolState == 6
           || MillionaireCanvas.protocolState == 7) {
            if(MillionaireCanvas.protocolState == 4) {
                //upload a profile
                try{
                    // The order matters: the name is sent first, then the upload is opened, its
                    // data added, and it is sent before the network is notified.
                    MillionaireCanvas.sendName(SaveSlots.getCurrentSlotName());
                    MillionaireCanvas.startUpload(scope, "profile", SaveSlots.slotBestScore[ SaveSlots.currentSlot], (short)1);
                    MillionaireCanvas.addUploadData( "profile", SaveSlots.getProfileAsByteArray(SaveSlots.currentSlot));
                    MillionaireCanvas.sendUpload();
                    MillionaireCanvas.notifyNetwork();
                }catch(Exception exe) {
                    receiveFailure((byte) 0, (short) 0, null, exe.toString());
                }
                
            } else 
            if(MillionaireCanvas.protocolState == 6) {
                //download a profile
                try{
                    // selectedIndex comes from the list built out of leaderNames, but it
                    // indexes leaderScores. The two vectors must therefore gain one
                    // element per profile in the same order.
                    MillionaireCanvas.sendGetData((byte) 1 ,"PROFILE", Integer.parseInt((String)MillionaireCanvas.leaderScores.elementAt(MillionaireCanvas.downloadDialog.selectedIndex)));
                    MillionaireCanvas.notifyNetwork();
                }catch(Exception exe) {
                    receiveFailure((byte) 0, (short) 0, null, exe.toString());
                }
                
            } else 
            if(MillionaireCanvas.protocolState == 7) {
                //get billing-replies setting
                try{
                    String strBillValue = MillionaireCanvas.getProp("billing");
                    // A value of "1" sends the PLAY query, any other value only sets state 100,
                    // and a missing property does nothing.
                    if(strBillValue != null) {
                        if(strBillValue.equals("1")) {
                            MillionaireCanvas.sendQuery("PLAY");
                            MillionaireCanvas.notifyNetwork();
                            
                        }
                        else {
                            MillionaireCanvas.state = 100;
                        }
                    }
                    
                }catch(Exception exe) {
                    
                }
                
            }
        } else if(MillionaireCanvas.protocolState == 5 || MillionaireCanvas.protocolState == 8) {
            //request the online profile list
            try{
                // Both vectors are emptied before the request, so endScores and the later download
                // index see only this response.
                MillionaireCanvas.leaderNames.removeAllElements();
                MillionaireCanvas.leaderScores.removeAllElements();
                MillionaireCanvas.requestScores(scope, "profile", 0, (short)10, (byte)1, true, 0, 0, "", 0L);
                MillionaireCanvas.notifyNetwork();
            }catch(Exception exe) {
                
            }
        } else {
            //get the question packs
            try{
                MillionaireCanvas.sendQuery("PACKS");
                MillionaireCanvas.notifyNetwork();
            }catch(Exception exe) {
                
            }
        }
        
    }
    
    public static void receiveFailure(byte transport, short code, String message, String detail) {
        // The arguments are ignored; every failure gets the same handling. sendStateRequest also
        // calls this itself with placeholder values when a send throws.
        MillionaireCanvas.clientStarted = false;
        GameCanvasScreen.soundAction(3, 0);
        MillionaireCanvas.showConnectionFailure();
    }

    public static void receiveStart(byte transport, long billingPPPTime, short value) {
        // Only the time is kept; the value argument is not used.
        MillionaireCanvas.billingTimestamp = billingPPPTime;
    }

    public static void endStart(byte transport) {
        // All four billing types lead to the profile selection menu. Any other billingResult leaves
        // the screen unchanged.
        if(MillionaireCanvas.billingResult == 1) 
        {
            MillionaireCanvas.showProfileList(-1, GameEngine.mainMenu, MillionaireCanvas.texts[168]);
        } else if(MillionaireCanvas.billingResult == 2) 
        {
            MillionaireCanvas.showProfileList(-1, GameEngine.mainMenu, MillionaireCanvas.texts[168]);
        } else                                           
            if(MillionaireCanvas.billingResult == 3) 
        {
            MillionaireCanvas.showProfileList(-1, GameEngine.mainMenu, MillionaireCanvas.texts[168]);
        } else
        if(MillionaireCanvas.billingResult == 0)
        {
            MillionaireCanvas.showProfileList(-1, GameEngine.mainMenu, MillionaireCanvas.texts[168]);
        }
    }
    
    public static void tellServerUsedLevel() {
        try{
                
                // With billingResult 1, message 61 is sent only when the stored counter equals the
                // current level.
                if(MillionaireCanvas.billingResult == 1
                   && MillionaireCanvas.highscore == GameEngine.level) {
                    MillionaireCanvas.sendSimple((byte)61);
                    MillionaireCanvas.notifyNetwork();
                }
                else
                if(MillionaireCanvas.billingResult == 0) {
                    // With billingResult 0 the counter drops on every call. For example, 2 becomes
                    // 1 with nothing sent, and then 0, which sends 63. Every later call goes below
                    // 0 and sends 63 again.
                    MillionaireCanvas.highscore --;
                    if(MillionaireCanvas.highscore <= 0) {
                        try {
                            MillionaireCanvas.sendSimple((byte)63);
                            MillionaireCanvas.notifyNetwork();
                        }catch(Exception exe) {
                        }   
                    }
                }
        }catch(Exception exe){
            
        }
    }

    public static void receiveTerm(byte transport, byte quantity, byte level, byte role, String scheme) {
        // The first two checks stand apart from the else-chain below, but no two conditions match
        // the same input, so at most one branch runs. Each branch persists at once through
        // saveGame.
        if(quantity == 1 && level == 1 && role == 4) {
            //we are under Payment-Per-Purchase control now
            MillionaireCanvas.highscore   = Integer.parseInt(scheme);
            MillionaireCanvas.billingResult   = 1;
            MillionaireCanvas.saveGame(0);
        }
        if(quantity == 2 && level == 2 && role == 4) {
            //we are under Payment-Per-Purchase control now
            MillionaireCanvas.highscore   = Integer.parseInt(scheme);
            MillionaireCanvas.billingResult   = 1;
            MillionaireCanvas.saveGame(0);
        } 
        if(quantity == 1 && level == 2 && role == 4) {
            //we are under Payment-Per-Purchase control now
            MillionaireCanvas.highscore   = Integer.parseInt(scheme);
            MillionaireCanvas.billingResult   = 0;
            MillionaireCanvas.saveGame(0);
        } else
        if(quantity == 2 && level == 2 && role == 1) {
            //we are under Payment-Per-Purchase control now
            MillionaireCanvas.billingTimestamp   = Long.parseLong(scheme);
            MillionaireCanvas.billingResult   = 2;
            MillionaireCanvas.saveGame(0);
        } else
        if(quantity == 2 && level == 0 && role == 3) {
            MillionaireCanvas.billingResult = 3;
            MillionaireCanvas.saveGame(0);
        }
                
    }

    public static void receiveUpload(byte transport, int id) {
        MillionaireCanvas.state = 100;
        // The best score just uploaded is recorded as the slot's uploaded score and saved before
        // the confirmation is shown.
        SaveSlots.slotUploadedScore[SaveSlots.currentSlot] = SaveSlots.slotBestScore[SaveSlots.currentSlot];
        SaveSlots.save();
        
        MenuScreen menu = new MenuScreen(Main.instance.game);
        // The server-assigned id is inserted into text 177.
        String message = MillionaireCanvas.formatText(177, new String[]{""+id});
        menu.createTextScreen(MillionaireCanvas.texts[172], message, MillionaireCanvas.gameHandler);
        stopClient();
        
        GameCanvasScreen.soundAction(3, 0);
        menu.setBackScreen(MillionaireCanvas.gameHandler.profileMenu, GameScreen.current);
        menu.softKeyEnabled[0] = false;
        menu.softKeyEnabled[1] = true;
        MillionaireCanvas.setScreen(menu);
    }
    
    public static void stopClient() {
            // The flag is cleared before disconnecting, so it is false even if disconnect throws.
            // That exception is swallowed.
            MillionaireCanvas.clientStarted = false;
            try{MillionaireCanvas.disconnect(); } catch(Exception exe) {}
    }
    
    public static void receiveOK(byte transport, byte status) {
          // Only status 6 changes the screen. State 100 is set only on the main menu path, not
          // when returning to the profile menu.
          if(MillionaireCanvas.previousProtocol == 4)
          {
              if(status == 6 )
                { 
                    //finished, call the menu
                    MillionaireCanvas.setScreen(MillionaireCanvas.gameHandler.profileMenu);
                }
          }
          else {
             if(status == 6 )
             { 
                 //finished, call the menu
                 MillionaireCanvas.setScreen(GameEngine.mainMenu);
                 MillionaireCanvas.state = 100;

             }
          }
    }
    /**
     * No-op handlers; these messages change no state.
     */
    public static void receiveInput(byte transport, byte mode) {}

    public static void receiveGoodbye(byte transport, byte arity, int preferred, int reason) {}
    public static void receiveMessage(byte transport, int source, String message) {}
    
    public static void receiveGetData(byte transport, byte[] data)
    {
        //a downloaded question pack is stored into the RMS
        if(MillionaireCanvas.protocolState == 1)
        {
            // If saveQpack throws, the steps below do not run, so the pack name is added to
            // qpackList only after the pack has been stored.
            MillionaireCanvas.saveQpack(data);
            //done, now we add the pack's name to the downloaded pack names
            MillionaireCanvas.qpackList.addElement(MillionaireCanvas.currentQpack);
            // The updated pack list is saved before the state changes to 3 and before the billing
            // notice is sent.
            MillionaireCanvas.saveGame(0);
            //set state to prompt user
            MillionaireCanvas.protocolState = 3;
            try{
                if(WAS_BILLED) {
                    MillionaireCanvas.sendSimple((byte)61);
                    MillionaireCanvas.notifyNetwork();
                }
            }catch(Exception exe) {}
        } else
        if(MillionaireCanvas.protocolState == 6) {
            MillionaireCanvas.state = 100;
            // The connection is closed before the profile is loaded, since a download needs no
            // further replies.
            stopClient();
            GameCanvasScreen.soundAction(3, 0);
            //initialize the profile scores and data
            SaveSlots.load(data);
        }
    }
    
    /**
     * No-op handlers; joins and leaves are ignored.
     */
    public static void receiveJoin(byte transport, int observer, long clock) {}
    public static void receiveLeave(byte transport, int observer, long clock) {}
}
