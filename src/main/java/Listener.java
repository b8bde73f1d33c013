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
     * All members are static, so the constructor is kept protected to stop instances being created
     * from outside.
     */
    protected Listener() {
    }
    
    public static boolean WAS_BILLED = false;
    
    public static void receivePoll(byte transport, int source) {}
    public static void receiveParcel(byte transport, long source, DataInputStream dis) {}

    public static void receiveScores(byte transport, String scope, String key, short gid) {
    }

    public static void endScores(byte transport) {
        if(Engine.clientPrevState == 4) {
            Engine.state = 100;
            MenuStage menu = new MenuStage(Main.instance.engine);
            menu.initTextBox(Engine.text[172], Engine.text[177], Engine.newStage);
            menu.setCallback(Engine.newStage.profileMenu, GameStage.gameScreen);
            menu.setMenuAction((byte) 0, false);
            menu.setMenuAction((byte) 1, true);
            Device.soundFunction(3, 0);
            Engine.setCurrentGameStage(menu);
        }
        if(Engine.clientState == 5) {
            Engine.state = 100;
            Engine.downloadedProfileListMenu = new MenuStage(Main.instance.engine);
            String[] outStrs = new String[Engine.vOnlineProfiles.size()];
            for(int i=0; i<Engine.vOnlineProfiles.size();i++)
                outStrs[i] = (String)Engine.vOnlineProfiles.elementAt(i);
            Engine.downloadedProfileListMenu.initMenuList(Engine.text[173], null, outStrs,true,0, Engine.newStage);
            Engine.downloadedProfileListMenu.setCallback(Engine.newStage.profileMenu, GameStage.gameScreen);
            Engine.downloadedProfileListMenu.setMenuAction((byte) 0, true);
            Engine.downloadedProfileListMenu.setMenuAction((byte) 1, true);
            Device.soundFunction(3, 0);
            Engine.setCurrentGameStage(Engine.downloadedProfileListMenu);
        }
        
        if(Engine.clientState == 8) {
            Engine.debug("END SCORE FOR LEADERBOARD");
            // entries come in pairs: name, then score
            for(int i=0; i<Engine.vOnlineProfiles.size() >> 1; i++) {
                Engine.debug("END SCORE FOR LEADERBOARD " + (String)Engine.vOnlineProfiles.elementAt(i << 1));
                Engine.newStage.highScoreNames[1][i] = (String)Engine.vOnlineProfiles.elementAt(i << 1);
                Engine.newStage.highScores[1][i] = Integer.parseInt(((String)Engine.vOnlineProfiles.elementAt( (i << 1) + 1)));
            }
            //show the high scores
            Engine.state = 100;
            // Pending output is flushed before the client is stopped. Errors from either step are
            // ignored, so the high score screen is shown anyway.
            try {Engine.Client_flush();} catch(Exception exe) {}
            stopClient();
            Engine.newStage.showHighScore((byte) 1,Engine.newStage.leaderBoardMenu, true);
        }
        
    }

    public static void receiveScore(byte transport, int id, int date, String key, long value, short meta) {
        if(Engine.clientState == 5) {
            // Builds the list label from the id and the key. For example, id 3 and key "abc" give
            // "3. abc".
            String strA = (id) + ". " + key;
            Engine.vOnlineProfiles.addElement(strA);
        } else
        if(Engine.clientState == 8) {
            Engine.vOnlineProfiles.addElement(key);
            // The key must be added before the value because endScores reads even slots as names
            // and odd slots as scores.
            Engine.vOnlineProfiles.addElement(value + "");
            
        }
    }

    public static void receiveData(byte transport, String scope, long value) {
        if(Engine.clientState == 5) {
            Engine.vOnlineProfileDataIds.addElement(value + "");
        } else
        if(Engine.clientState == 8) {
            Engine.vOnlineProfileDataIds.addElement(value + "");
        }
    }

    public static void receiveRedirect(byte transport, byte ticks, String address, short port, String bearing) {}
    public static void receiveQA(byte transport, byte tags, String question, String answers, byte[] blob, short ticks) {
        Engine.clientQATitle = question;
        Engine.clientQABody  = answers;
        if (Engine.clientState == 0) {
            Engine.clientCurrAnswer = 0;
            // When ticks is 0, the arrays from the last QA are kept rather than replaced by empty
            // ones.
            if(ticks != 0) {
                Engine.clientAnswerName = new String[ticks];
                Engine.clientAnswerId = new long[ticks];
                Engine.clientAnswerFileSize = new int[ticks];
            }
        }
        else {
            if (tags == 0 && Engine.pppGameType == 0) {
                //set the state so player can CONFIRM billing...
                Engine.clientPrevState = Engine.clientState;
                Engine.clientState = 2;
                Engine.clientBillingAnswerName = new String[ticks];
                Engine.clientBillingAnswerId = new long[ticks];
                Engine.clientBillingCurrAnswer = 0;
                Engine.strBillingQuestionTitle = question;
                Engine.strBillingQuestionBody  = answers;
            }
            if(tags == 1) {
                Engine.clientPrevState = Engine.clientState;
                // A confirm question arriving while in state 1 marks the session as billed.
                // receiveGetData later commits code 61 only when this flag is set.
                if(Engine.clientPrevState == 1)
                {
                    //we MUST have been billed
                    WAS_BILLED = true;
                }
                //set the state so player can CONFIRM online profile download
                Engine.clientState = 2;
                Engine.clientBillingAnswerName = new String[ticks];
                Engine.clientBillingAnswerId = new long[ticks];
                Engine.clientBillingCurrAnswer = 0;
                Engine.strBillingQuestionTitle = question;
                Engine.strBillingQuestionBody  = answers;
            }
        } 
    }
    public static void endQA(byte transport) {
        
        switch(Engine.clientState)
        {
            case 0:{
                    // State 0 is the question pack browser. It shows the all-downloaded form once
                    // every pack is present, and the pack menu otherwise.
                    if(Engine.checkAllQPacksDownloaded()) {
                        Engine.setAllQPacksDownloadedForm();
                    }else {
                        Engine.setQuestionPackMenu();
                    }
                break;}            
            case 2:
            case 4:
            case 6: {
                Engine.downloadConfirmSequence = transport ;
                if(Engine.clientState == 2)
                {
                    // The previous state is restored before the answer is sent, so replies to this
                    // QA are handled under the state that was active before billing.
                    Engine.clientState = Engine.clientPrevState;
                    
                    try{
                        Engine.Client_sendQA((byte)Engine.downloadConfirmSequence, Engine.clientBillingAnswerId[0]);
                        Engine.Client_flush();
                    }catch(Exception exe){
                        
                    }
                }
                else {
                    
                    // The billing menu returns to the profile menu when the flow started from a
                    // profile upload or download, and to the root menu otherwise.
                    if(Engine.clientPrevState == 4 
                       || Engine.clientPrevState == 6) {
                        Engine.setBillingQuestionMenu(Engine.strBillingQuestionTitle, 
                                                       Engine.strBillingQuestionBody,
                                                       Engine.newStage.profileMenu);
                    }
                    else {
                        Engine.setBillingQuestionMenu(Engine.strBillingQuestionTitle, 
                                                      Engine.strBillingQuestionBody,
                                                      MainStage.rootMenu);
                    }
                }break;
            }

        }
        // The debug view is drawn after every QA end, whatever the state.
        Engine.drawClientDebug();
        
    }
    
    public static void receiveAnswer(byte transport, long id, String string, byte[] blob) {
       if (Engine.clientState == 0) {
           
           // In state 0 the first int of the blob, read at offset 0, is passed along with the
           // answer.
           Engine.setCurrClientAnswer(string,id, Engine.Client_readInt(blob, 0));
       }
       
       if(Engine.clientState == 2)
           Engine.setCurrClientBillingAnswer(string,id);
    }

    public static void receiveHello(byte transport, String serial, String release, int build	, long clock ) {
        Engine.clientSerial = serial;
        // An existing serial key is kept. Only a key of length 0 or 1 counts as unset and is
        // overwritten.
        if(PlayerProfile.profileOnlineSerialKey[ PlayerProfile.currProfile ].length() <= 1   )
            PlayerProfile.profileOnlineSerialKey[ PlayerProfile.currProfile ] = serial;
        
        doHelloStuff();
    }
    
    public static void doHelloStuff() {
        
        if(Engine.clientState == 4
           || Engine.clientState == 6
           || Engine.clientState == 7) {
            if(Engine.clientState == 4) {
                //upload a profile
                try{
                    Engine.Client_sendName(PlayerProfile.currProfileName());
                    Engine.Client_createUpload(MainStage.strScoreScope, "profile", PlayerProfile.highestScoreEarned[ PlayerProfile.currProfile], (short)1);
                    Engine.Client_addUploadData( "profile", PlayerProfile.getProfileAsByteArray(PlayerProfile.currProfile));
                    Engine.Client_commitUpload();
                    Engine.Client_flush();
                }catch(Exception exe) {
                    
                }
                
            } else 
            if(Engine.clientState == 6) {
                //download a profile
                try{
                    // selectedIndex comes from the list built out of vOnlineProfiles, but it
                    // indexes vOnlineProfileDataIds. The two vectors must therefore gain one
                    // element per profile in the same order.
                    Engine.Client_sendGetData((byte) 1 ,"PROFILE", Integer.parseInt((String)Engine.vOnlineProfileDataIds.elementAt(Engine.downloadedProfileListMenu.selectedIndex)));
                    Engine.Client_flush();
                }catch(Exception exe) {
                    
                }
                
            } else 
            if(Engine.clientState == 7) {
                //get billing-replies setting
                try{
                    String strBillValue = Engine.Client_property("billing");
                    // A null property does nothing. A value of "1" sends the PLAY offer, and any
                    // other value sets state 100.
                    if(strBillValue != null) {
                        if(strBillValue.equals("1")) {
                            Engine.Client_sendOffer("PLAY");
                            Engine.Client_flush();
                            
                        }
                        else {
                            Engine.state = 100;
                        }
                    }
                    
                }catch(Exception exe) {
                    
                }
                
            }
        } else if(Engine.clientState == 5 || Engine.clientState == 8) {
            //request the online profile list
            try{
                // Both vectors are cleared before each request so entries from an earlier list
                // cannot shift the indices that pair names with data ids.
                Engine.vOnlineProfiles.removeAllElements();
                Engine.vOnlineProfileDataIds.removeAllElements();
                String scope = Engine.getJadValue("Glu-Scope");
                // Falls back to DEFAULT when the JAD has no scope property.
                if(scope == null) {
                    scope = "DEFAULT";
                }
                Engine.Client_sendScores(scope, "profile", 0, (short)10, (byte)1, true, 0, 0, "", 0L);
                Engine.Client_flush();
            }catch(Exception exe) {
                
            }
        } else {
            //get the question packs
            try{
                Engine.Client_sendOffer("PACKS");
            }catch(Exception exe) {
                
            }
        }
        
    }
    
    public static void receiveFailure(byte transport, short code, String message, String detail) {
        Device.soundFunction(3, 0);
        // The detail, transport and code are joined with dashes. For example, detail "x",
        // transport 1 and code 404 give "x-1-404".
        Engine.setCommunicationFailureScreen(message, detail + "-" + transport + "-" + code);
    }

    public static void receiveStart(byte transport, long billingPPPTime, short value) {
        Engine.billingPPPTime = billingPPPTime;
    }

    public static void endStart(byte transport) {
        // All four billing types lead to the profile selection menu. Any other pppGameType leaves
        // the screen unchanged.
        if(Engine.pppGameType == 1) 
        {
            Engine.newStage.setSelectProfileMenu();
        } else if(Engine.pppGameType == 2) 
        {
            Engine.newStage.setSelectProfileMenu();
        } else                                           
            if(Engine.pppGameType == 3) 
        {
            Engine.newStage.setSelectProfileMenu();
        } else
        if(Engine.pppGameType == 0)
        {
            Engine.newStage.setSelectProfileMenu();
        }
    }
    
    public static void tellServerUsedLevel() {
        try{
                
                // Pay-per-level type 1 commits only when the current money tree level equals the
                // purchased level count.
                if(Engine.pppGameType == 1
                   && Engine.billingPPPLevels == MainStage.curMoneyTreeLevel) {
                    Engine.Client_commit((byte)61);
                    Engine.Client_flush();
                }
                else
                if(Engine.pppGameType == 0) {
                    // Type 0 counts down one level per call. Once the count reaches 0, every
                    // further call commits again, because the count keeps dropping below 0.
                    Engine.billingPPPLevels --;
                    if(Engine.billingPPPLevels <= 0) {
                        try {
                            Engine.Client_commit((byte)63);
                            Engine.Client_flush();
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
        // saveRMS.
        if(quantity == 1 && level == 1 && role == 4) {
            //we are under Payment-Per-Purchase control now
            Engine.billingPPPLevels   = Integer.parseInt(scheme);
            Engine.pppGameType   = 1;
            Engine.saveRMS(0);
        }
        if(quantity == 2 && level == 2 && role == 4) {
            //we are under Payment-Per-Purchase control now
            Engine.billingPPPLevels   = Integer.parseInt(scheme);
            Engine.pppGameType   = 1;
            Engine.saveRMS(0);
        } 
        if(quantity == 1 && level == 2 && role == 4) {
            //we are under Payment-Per-Purchase control now
            Engine.billingPPPLevels   = Integer.parseInt(scheme);
            Engine.pppGameType   = 0;
            Engine.saveRMS(0);
        } else
        if(quantity == 2 && level == 2 && role == 1) {
            //we are under Payment-Per-Purchase control now
            Engine.billingPPPTime   = Long.parseLong(scheme);
            Engine.pppGameType   = 2;
            Engine.saveRMS(0);
        } else
        if(quantity == 2 && level == 0 && role == 3) {
            Engine.pppGameType = 3;
            Engine.saveRMS(0);
        }
                
    }

    public static void receiveUpload(byte transport, int id) {
        Engine.state = 100;
        Engine.savePreviousUploadedScore();
        
        MenuStage menu = new MenuStage(Main.instance.engine);
        // Text 177 is filled with the server's upload id.
        String strOutput = Engine.getText(177, new String[]{""+id});
        menu.initTextBox(Engine.text[172], strOutput, Engine.newStage);
        // The client is stopped before the confirmation screen is set, so no further network
        // callbacks are expected for this upload.
        stopClient();
        
        Device.soundFunction(3, 0);
        menu.setCallback(Engine.newStage.profileMenu, GameStage.gameScreen);
        menu.setMenuAction((byte) 0, false);
        menu.setMenuAction((byte) 1, true);
        Engine.setCurrentGameStage(menu);
    }
    
    public static void stopClient() {
            // The flag is reset so that a later session can start the client again. Failures from
            // stopping are ignored.
            Engine.startAlreadyCalled = false;
            try{Engine.Client_stop(); } catch(Exception exe) {}
    }
    
    public static void receiveOK(byte transport, byte status) {
          if(Engine.clientPrevState == 4)
          {
              // Only status 6 counts as finished. Other statuses change nothing.
              if(status == 6 )
                { 
                    //finished, call the menu
                    Engine.setCurrentGameStage(Engine.newStage.profileMenu);
                }
          }
          else {
             if(status == 6 )
             { 
                 //finished, call the menu
                 Engine.setCurrentGameStage(MainStage.rootMenu);
                 Engine.state = 100;

             }
          }
    }
    public static void receiveInput(byte transport, byte mode) {}

    public static void receiveGoodbye(byte transport, byte arity, int preferred, int reason) {}
    public static void receiveMessage(byte transport, int source, String message) {}
    
    public static void receiveGetData(byte transport, byte[] data)
    {
        //a downloaded question pack is stored into the RMS
        if(Engine.clientState == 1)
        {
            Engine.saveDownloadedPackToRMS(data);
            //done, now we add the pack's name to the downloaded pack names
            Engine.downloadPackNames.addElement(Engine.currQuestionPackName);
            // Saving right after adding the name keeps the downloaded pack list in storage in step
            // with the stored pack.
            Engine.saveRMS(0);
            //set state to prompt user
            Engine.clientState = 3;
            try{
                if(WAS_BILLED) {
                    Engine.Client_commit((byte)61);
                    Engine.Client_flush();
                }
            }catch(Exception exe) {}
        } else
        if(Engine.clientState == 6) {
            Device.soundFunction(3, 0);
            //initialize the profile scores and data
            PlayerProfile.showOnlineProfileForm2(data);
        }
    }
    
    public static void receiveJoin(byte transport, int observer, long clock) {}
    public static void receiveLeave(byte transport, int observer, long clock) {}
}
