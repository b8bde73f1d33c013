/*
 * Holds the game's shared state and decodes binary session packets from a server. The fields are
 * public or private statics for the screen state machine, menus, high scores, question-pack
 * download and billing progress, plus integer indices into one resource table, so every part of
 * the program that reaches the class sees one copy. Client_process takes one received packet and
 * reads a fixed header of type byte, sequence byte and user int. It drops packets that arrive out
 * of turn, then reads the rest of the body according to the type and forwards each decoded item to
 * Listener callbacks. Along the way it updates the Client_ connection fields (endpoint, session
 * key, user, seed, poll interval and running flag), and the REDIRECT and FAILURE branches read the
 * stored key back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Device and also acts as a Runnable and a CommandListener. Nearly all of its state is
 * static and shared program-wide, while the non-static fields such as buffer, srcBuffer,
 * dstBuffer, bufferGraphics and dbuff belong to a single object.
 */
public class Engine extends Device implements Runnable, CommandListener {

    private boolean resumeSound;
    public static boolean handleEvent;
    public static boolean ignoreEvent;
    public static boolean ignoreKeys;
    public static boolean running;
    private static String exitUrl;
    public static boolean hideNotify;
    public static boolean ignoreHideNotify;
    private long lastTick;
    /**
     * Event codes run 0 to 2. EVENT_NONE is zero, so an int left at its default value already
     * reads as no event.
     */
    public static final int EVENT_NONE = 0;
    public static final int EVENT_FORCE_SOUND = 1;
    public static final int EVENT_SHOW_PAUSE_SCREEN = 2;
    public static int lastSound = -1;
    public static boolean vibrateOn = true;
    public static boolean soundOn = true;
    public static Display display;
    public static Main parent;
    public static Engine instance;
    /**
     * Built with the default constructor, unlike rand further down, which is seeded explicitly
     * from System.currentTimeMillis() when the class loads.
     */
    public static Random random = new Random();
    // Used to keep track of which game tick we're on
    public static int tick;
    public static DeviceImage[] imgTips;
    public static DeviceImage[] phoneFriendArrows;
    public static DeviceImage[] imgFriends;
    // **********************************************************************************
    // Game States
    public static final int GS_UNUSED = -1;
    /**
     * The state codes are spaced apart (0, 2, 3, 4, 5, 10, ... 200) rather than consecutive. They
     * work as distinct identifiers, and an array indexed by state would need 201 slots.
     */
    public static final int GS_INIT_APP = 0;
    public static final int GS_SPLASH = 2;
    public static final int GS_LOADING = 3;
    public static final int GS_PAUSE = 4;
    public static final int GS_BRAND = 5;
    public static final int GS_MENU = 10;
    public static final int GS_COMMUNICATING = 11;
    public static final int GS_INPUT = 20;
    public static final int GS_DEMO = 30;
    public static final int GS_CLOSE_GAMEWORLD = 40;
    public static final int GS_SHOW_3D_CUTSCENE = 41;
    public static final int GS_INGAME = 100;
    public static final int GS_CAMERA = 200;
    // **********************************************************************************
    // Variables related to state machine
    public static int state = GS_UNUSED;
    public static int pauseState;
    private static boolean isPainting;
    public static Command commandSoft1;
    public static Command commandSoft2;

    DeviceImage sliderImg;

    public static boolean diplaySizeWarn = false;

    private long lastBackLight = 0;
    // Locale settings
    public static boolean frenchLocale = false;
    public static String lang = null;
    // Optional double-buffering
    public static boolean DOUBLE_BUFFERING = false;
    Image dbuff = null;

    private static final int FPS_RECALC = 6;

    // Are we running a client app?
    private static boolean CLIENT;

    // Fixed-point precision
    public static final int PRECISION = 8;
    /**
     * ONE is 1 << 8 = 256, the fixed-point unit. For example, 1.5 is stored as 384. The product of
     * two fixed values must be shifted right by PRECISION: (384 * 384) >> 8 = 576, which is 2.25.
     */
    public static final int ONE = (1 << PRECISION);

    private static boolean debugStepByStep_stopped;
    private static boolean debugStepByStep_stopOnNextFrame;

    public static GameStage curGameStage;

    public static int skipFrameCounter = 0;

    public DeviceImage buffer;
    private int[] srcBuffer;
    private int[] dstBuffer;
    public Graphics bufferGraphics;

    // **********************************************************************************
    // "Brand" states
    public static int brandIndex = 0;
    private static DeviceImage imgBrand;
    private static DeviceImage imgBrand_TF1_1;
    private static DeviceImage imgBrand_TF1_2;
    private static final int BRAND_DELAY = 2000;
    boolean celedorLogoDisplayed = true;
    public static final int DEMO_MENU_EXTRA_OPTION = 0;
    public static final int DEMO_MENU_EXTRA_MENU = 1;

    private static int demoTimer;
    DeviceImage imgLogo;
    DeviceImage imgSplashGluStrip;

    Lozenge titleLozenge;
    private String[] languageFiles;

    static MainStage newStage;
    public static boolean reverseTooltips;
    /**
     * Each tooltip flag is a separate bit, so several can be OR-ed into one int and tested with
     * AND. TOOLTIP_BOTH is 1 | 2 = 3.
     */
    public static final int TOOLTIP_BACK = 1 << 0;
    public static final int TOOLTIP_OK = 1 << 1;
    public static final int TOOLTIP_MENU = 1 << 2;
    public static final int TOOLTIP_PRESS = 1 << 3;
    public static final int TOOLTIP_DEL = 1 << 4;
    public static final int TOOLTIP_BOTH = TOOLTIP_BACK | TOOLTIP_OK;
    public static final int IMG_OK = 0;
    public static final int IMG_BACK = 1;
    public static final int IMG_ARROW_DOWN = 2;
    public static final int IMG_ARROW_UP = 3;

    public static final int IMG_PRESS = 6;
    public static final int IMG_DELETE = 7;
    public static final int IMG_TRASH = 8;

    // Menus
    public static Menu menuCurrent;
    public static Menu menuMain;
    public static Menu menuSettings;
    public static Menu menuExit;
    public static Menu menuSound;
    public static Menu menuScores;
    public static Menu menuInGame;
    public static Menu menuUpsell;

    // High Score Variables
    private static final int NUMBER_OF_SCORES = 3;
    /**
     * The score arrays are not allocated here and stay null until something assigns them.
     */
    public static int[] hiScores;
    public static String[] hiNames;
    private static String defaultName = "";
    private static String uploadName;
    private static int uploadScore;
    public static boolean uploadEnabled;
    public static boolean scoreUploaded = true;
    private static String UID = new String();
    private static int runCount;

    public static final String RMS_NAME = "MILLIONAIRE4";
    public static final int RMS_SETTINGS = 0;
    public static final int RMS_SAVEGAME = 1;
    /**
     * One flag per entry, three entries. All start false because Java zero-fills a new boolean
     * array.
     */
    public static boolean[] questionPackDownloaded = new boolean[3];

    /**
     * Seeded from the clock when the class loads, so its sequence differs between runs. This is a
     * separate generator from random above.
     */
    private static Random rand = new Random(System.currentTimeMillis());

    public static String[] text;

    // Debug output
    private boolean displayDebugInfo;
    public static String trace;
    private static int debugMsgTop;
    private static String[] debugMsgs;
    private static boolean displayDebugWrite = true;
    static String strDebug = "";

    // Key input
    private static int keysPressed;
    public static int keyLatch;
    public static int keyUnmapped;
    private long keyTime = 0L;
    public static int qwertyInput = -1;

    public static boolean requestedURL = false;

    static Vector vOnlineProfiles = new Vector();
    static Vector vOnlineProfileDataIds = new Vector();

    public static final int CLIENT_STATE_START = 0;
    public static final int CLIENT_STATE_SEND_GET_DATA = 1;
    public static final int CLIENT_STATE_GET_BILLING_ANSWERS = 2;
    public static final int CLIENT_STATE_RECEIVED_QPACK = 3;
    public static final int CLIENT_STATE_START_PROFILE_UPLOAD = 4;
    public static final int CLIENT_STATE_START_PROFILES_DOWNLOAD = 5;
    public static final int CLIENT_STATE_GET_PROFILE_DATA = 6;
    public static final int CLIENT_STATE_START_PPP = 7;
    public static final int CLIENT_STATE_START_DOWNLOAD_LEADERBOARD = 8;

    /**
     * Maps a client state number to a readable name. Entries 0 to 8 follow the CLIENT_STATE_
     * constants in order, and indices 9 to 13 return "UNKNOWN". A negative value or one of 14 or
     * more falls outside the array and throws ArrayIndexOutOfBoundsException.
     */
    static final String[] STR_CLIENT_STATES = new String[] {
            "CLIENT_STATE_START",
            "CLIENT_STATE_SEND_GET_DATA",
            "CLIENT_STATE_GET_BILLING_ANSWERS",
            "CLIENT_STATE_RECEIVED_QPACK",
            "CLIENT_STATE_START_PROFILE_UPLOAD",
            "CLIENT_STATE_START_PROFILES_DOWNLOAD",
            "CLIENT_STATE_GET_PROFILE_DATA",
            "CLIENT_STATE_START_PPP",
            "CLIENT_STATE_START_DOWNLOAD_LEADERBOARD",
            "UNKNOWN",
            "UNKNOWN",
            "UNKNOWN",
            "UNKNOWN",
            "UNKNOWN"
    };

    public static Vector downloadPackNames = new Vector();

    /**
     * Both the current and the previous client state start at CLIENT_STATE_START (0).
     */
    public static int clientState = CLIENT_STATE_START;
    public static int clientPrevState = CLIENT_STATE_START;

    // Question screen text
    public static String clientSerial = null;
    public static String clientQATitle = "";
    public static String clientQABody = "";

    public static boolean startAlreadyCalled;
    public static boolean gluBillingOn = false;
    public static int clientCurrAnswer = 0;
    public static String[] clientAnswerName;
    public static long[] clientAnswerId;
    public static int[] clientAnswerFileSize;
    public static String[] clientBillingAnswerName;
    public static long[] clientBillingAnswerId;

    public static int clientBillingCurrAnswer = 0;
    public static byte downloadConfirmSequence;
    public static String billingQuestionTitle;
    public static String billingQuestionInfo;
    public static String currQuestionPackName;
    public static String strBillingQuestionTitle;
    public static String strBillingQuestionBody;
    static MenuStage questionPackMenu;
    static MenuStage billingQuestionMenu;
    static MenuStage comFailureForm;
    static MenuStage qPackDownloadInfoForm;
    static MenuStage allQpacksDownloadedForm;
    static MenuStage newGameQuestionPackMenu;
    static MenuStage downloadedProfileListMenu;
    public static String currQuestionPackBeingPlayed = "";
    /**
     * -1 marks both billing limits as unset, since a real time or level count would not be
     * negative.
     */
    public static long billingPPPTime = -1;
    public static int billingPPPLevels = -1;

    static final byte PPP_DEMO = 0;
    static final byte PPP_LEVEL = 1;
    static final byte PPP_TIME_BASED = 2;
    static final byte PPP_BUY_FULL = 3;

    /**
     * Starts at -1, which matches none of the PPP_ codes 0 to 3.
     */
    public static byte pppGameType = -1;

    /**
     * Sixteen files per question pack, matching the QUESTIONS_ indices 0 (QUESTIONS_FF) through 15
     * (QUESTIONS_Q14).
     */
    static final int NUM_FILE_IN_QPACK = 16;

    static final int QUESTIONS_FF = 0;
    static final int QUESTIONS_Q0 = 1;
    static final int QUESTIONS_Q1 = 2;
    static final int QUESTIONS_Q2 = 3;
    static final int QUESTIONS_Q3 = 4;
    static final int QUESTIONS_Q4 = 5;
    static final int QUESTIONS_Q5 = 6;
    static final int QUESTIONS_Q6 = 7;
    static final int QUESTIONS_Q7 = 8;
    static final int QUESTIONS_Q8 = 9;
    static final int QUESTIONS_Q9 = 10;
    static final int QUESTIONS_Q10 = 11;
    static final int QUESTIONS_Q11 = 12;
    static final int QUESTIONS_Q12 = 13;
    static final int QUESTIONS_Q13 = 14;
    static final int QUESTIONS_Q14 = 15;
    public static byte[] downloadedQPackBytes;
    static String qPackDownloadInfoFormTitle;
    static final boolean SHOW_DOWNLOAD_SYSTEM_ERROR = true;

    // Resource structure listing
    public static final int Resources_SHIFT = 16;

    // Section: Pak files
    public static final int Resources_TOTAL_PAK_FILES = 0;
    public static final int Resources_JAR = 0;

    /**
     * The sprite, PNG, MID, font, palette and question constants form one unbroken run from 0 to
     * 209. Each therefore names a distinct slot, and a new resource shifts every index after it.
     */
    public static final int Resources_AUD_BOX_CORNERS_PNG = 0;
    public static final int Resources_BACK_SPRITE = 1;
    public static final int Resources_BACK_0_PNG = 2;
    public static final int Resources_BACK_1_PNG = 3;
    public static final int Resources_BAR_PNG = 4;
    public static final int Resources_BAR_BOT_PNG = 5;
    public static final int Resources_BAR_CLASSIC_PNG = 6;
    public static final int Resources_BAR_TOP_PNG = 7;
    public static final int Resources_CHEQUE_PNG = 8;
    public static final int Resources_CHEQUE_SPRITE = 9;
    public static final int Resources_CHEQUE_NUMBERS_PNG = 10;
    public static final int Resources_CHEQUE_NUMBERS_SPRITE = 11;
    public static final int Resources_CONFIRM_SPRITE = 12;
    public static final int Resources_CONFIRM_0_PNG = 13;
    public static final int Resources_CONFIRM_1_PNG = 14;
    public static final int Resources_ELLIPSE_PNG = 15;
    public static final int Resources_ELLIPSE_SPRITE = 16;
    public static final int Resources_ELLIPSE_0_PNG = 17;
    public static final int Resources_ELLIPSE_1_PNG = 18;
    public static final int Resources_FRIENDS_PNG = 19;
    public static final int Resources_INT_TIMER_PNG = 20;
    public static final int Resources_INT_TIMER_SPRITE = 21;
    public static final int Resources_LABEL_PANEL_SPRITE = 22;
    public static final int Resources_LABEL_PANEL_0_PNG = 23;
    public static final int Resources_LABEL_PANEL_1_PNG = 24;
    public static final int Resources_LIFELINE0_PNG = 25;
    public static final int Resources_LIFELINE0_SPRITE = 26;
    public static final int Resources_LIFELINE0_CLASSIC_PNG = 27;
    public static final int Resources_LIFELINE0_CLASSIC_SPRITE = 28;
    public static final int Resources_LIFELINE1_PNG = 29;
    public static final int Resources_LIFELINE1_SPRITE = 30;
    public static final int Resources_LIFELINE1_CLASSIC_PNG = 31;
    public static final int Resources_LIFELINE1_CLASSIC_SPRITE = 32;
    public static final int Resources_LIFELINE2_PNG = 33;
    public static final int Resources_LIFELINE2_SPRITE = 34;
    public static final int Resources_LIFELINE2_CLASSIC_PNG = 35;
    public static final int Resources_LIFELINE2_CLASSIC_SPRITE = 36;
    public static final int Resources_LIFELINE3_PNG = 37;
    public static final int Resources_LIFELINE3_SPRITE = 38;
    public static final int Resources_LIFELINE3_CLASSIC_PNG = 39;
    public static final int Resources_LIFELINE3_CLASSIC_SPRITE = 40;
    public static final int Resources_LIFELINE4_PNG = 41;
    public static final int Resources_LIFELINE4_SPRITE = 42;
    public static final int Resources_LIFELINE4_CLASSIC_PNG = 43;
    public static final int Resources_LIFELINE4_CLASSIC_SPRITE = 44;
    public static final int Resources_LINE_PNG = 45;
    public static final int Resources_LOZENGE_SPRITE = 46;
    public static final int Resources_LOZENGE_0_PNG = 47;
    public static final int Resources_LOZENGE_1_PNG = 48;
    public static final int Resources_LOZENGE_2_PNG = 49;
    public static final int Resources_LOZENGE_CLASSIC_SPRITE = 50;
    public static final int Resources_LOZENGE_CLASSIC_0_PNG = 51;
    public static final int Resources_LOZENGE_CLASSIC_1_PNG = 52;
    public static final int Resources_LOZENGE_CLASSIC_2_PNG = 53;
    public static final int Resources_LOZENGE_CLASSIC_3_PNG = 54;
    public static final int Resources_LOZENGE_CLASSIC_4_PNG = 55;
    public static final int Resources_LOZENGE_CLASSIC_5_PNG = 56;
    public static final int Resources_LOZENGE_GLOW_SPRITE = 57;
    public static final int Resources_LOZENGE_GLOW_0_PNG = 58;
    public static final int Resources_LOZENGE_GLOW_1_PNG = 59;
    public static final int Resources_LOZENGE_GLOW_2_PNG = 60;
    public static final int Resources_MENU_SPRITE = 61;
    public static final int Resources_MENU_0_PNG = 62;
    public static final int Resources_MENU_1_PNG = 63;
    public static final int Resources_NO_SPRITE = 64;
    public static final int Resources_NO_0_PNG = 65;
    public static final int Resources_NO_1_PNG = 66;
    public static final int Resources_PEN_PNG = 67;
    public static final int Resources_PEN_SPRITE = 68;
    public static final int Resources_PHONE_ARROWS_PNG = 69;
    public static final int Resources_SPARK_PNG = 70;
    public static final int Resources_SPARK_SPRITE = 71;
    public static final int Resources_TIMER_PNG = 72;
    public static final int Resources_TIMER_SPRITE = 73;
    public static final int Resources_TIMER_CLASSIC_PNG = 74;
    public static final int Resources_TIMER_CLASSIC_SPRITE = 75;
    public static final int Resources_TIPS_PNG = 76;
    public static final int Resources_YES_SPRITE = 77;
    public static final int Resources_YES_0_PNG = 78;
    public static final int Resources_YES_1_PNG = 79;

    // PNG files
    public static final int Resources_CROWD_PNG = 80;
    public static final int Resources_BG_PNG = 81;
    public static final int Resources_CLASSIC_BG_PNG = 82;
    public static final int Resources_INT_BG_PNG = 83;

    // MID files
    public static final int Resources_BG_0_MID = 84;
    public static final int Resources_BG_1_MID = 85;
    public static final int Resources_CORRECT_ANSWER_MID = 86;
    public static final int Resources_INCORRECT_ANSWER_MID = 87;
    public static final int Resources_LETS_PLAY_MID = 88;
    public static final int Resources_LIFELINE_MID = 89;
    public static final int Resources_START_GAME_MID = 90;
    public static final int Resources_THEME_MID = 91;
    public static final int Resources_WIN_MID = 92;

    // Font files
    public static final int Resources_FONT_PNG = 93;

    public static final int Resources_FONT_BFT = 94;

    // Palettes
    public static final int Resources_PAL_BLK_GRN_PNG_PLTE = 95;
    public static final int Resources_PAL_BLK_ORG_PNG_PLTE = 96;
    public static final int Resources_PAL_BLU_CHQ_PNG_PLTE = 97;
    public static final int Resources_PAL_ORG_BLK_PNG_PLTE = 98;
    public static final int Resources_PAL_ORG_PUR_PNG_PLTE = 99;
    public static final int Resources_PAL_WHT_BLK_PNG_PLTE = 100;
    public static final int Resources_PAL_WHT_BLU_PNG_PLTE = 101;
    public static final int Resources_PAL_WHT_DRKBLU_PNG_PLTE = 102;
    public static final int Resources_PAL_WHT_GRN_PNG_PLTE = 103;
    public static final int Resources_PAL_WHT_GRY_PNG_PLTE = 104;
    public static final int Resources_PAL_WHT_LITBLU_PNG_PLTE = 105;
    public static final int Resources_PAL_WHT_ORG_PNG_PLTE = 106;
    public static final int Resources_PAL_WHT_PUR_PNG_PLTE = 107;

    public static final int Resources_PALLETTE_BLACK2_PNG_PLTE = 108;
    public static final int Resources_PALLETTE_GREEN3_PNG_PLTE = 109;
    public static final int Resources_PALLETTE_INT_DRK__5_PNG_PLTE = 110;
    public static final int Resources_PALLETTE_INT_LGHT_6_PNG_PLTE = 111;
    public static final int Resources_PALLETTE_PUR_PNG_PLTE = 112;
    public static final int Resources_SPOTLIGHT01_PNG = 113;

    // Question files
    public static final int Resources_EN_FF_BIN = 114;
    public static final int Resources_EN_Q0_BIN = 115;
    public static final int Resources_EN_Q1_BIN = 116;
    public static final int Resources_EN_Q10_BIN = 117;
    public static final int Resources_EN_Q11_BIN = 118;
    public static final int Resources_EN_Q12_BIN = 119;
    public static final int Resources_EN_Q13_BIN = 120;
    public static final int Resources_EN_Q14_BIN = 121;
    public static final int Resources_EN_Q2_BIN = 122;
    public static final int Resources_EN_Q3_BIN = 123;
    public static final int Resources_EN_Q4_BIN = 124;
    public static final int Resources_EN_Q5_BIN = 125;
    public static final int Resources_EN_Q6_BIN = 126;
    public static final int Resources_EN_Q7_BIN = 127;
    public static final int Resources_EN_Q8_BIN = 128;
    public static final int Resources_EN_Q9_BIN = 129;

    public static final int Resources_DE_FF_BIN = 130;
    public static final int Resources_DE_Q0_BIN = 131;
    public static final int Resources_DE_Q1_BIN = 132;
    public static final int Resources_DE_Q10_BIN = 133;
    public static final int Resources_DE_Q11_BIN = 134;
    public static final int Resources_DE_Q12_BIN = 135;
    public static final int Resources_DE_Q13_BIN = 136;
    public static final int Resources_DE_Q14_BIN = 137;
    public static final int Resources_DE_Q2_BIN = 138;
    public static final int Resources_DE_Q3_BIN = 139;
    public static final int Resources_DE_Q4_BIN = 140;
    public static final int Resources_DE_Q5_BIN = 141;
    public static final int Resources_DE_Q6_BIN = 142;
    public static final int Resources_DE_Q7_BIN = 143;
    public static final int Resources_DE_Q8_BIN = 144;
    public static final int Resources_DE_Q9_BIN = 145;

    public static final int Resources_IT_FF_BIN = 146;
    public static final int Resources_IT_Q0_BIN = 147;
    public static final int Resources_IT_Q1_BIN = 148;
    public static final int Resources_IT_Q10_BIN = 149;
    public static final int Resources_IT_Q11_BIN = 150;
    public static final int Resources_IT_Q12_BIN = 151;
    public static final int Resources_IT_Q13_BIN = 152;
    public static final int Resources_IT_Q14_BIN = 153;
    public static final int Resources_IT_Q2_BIN = 154;
    public static final int Resources_IT_Q3_BIN = 155;
    public static final int Resources_IT_Q4_BIN = 156;
    public static final int Resources_IT_Q5_BIN = 157;
    public static final int Resources_IT_Q6_BIN = 158;
    public static final int Resources_IT_Q7_BIN = 159;
    public static final int Resources_IT_Q8_BIN = 160;
    public static final int Resources_IT_Q9_BIN = 161;

    public static final int Resources_ES_FF_BIN = 162;
    public static final int Resources_ES_Q0_BIN = 163;
    public static final int Resources_ES_Q1_BIN = 164;
    public static final int Resources_ES_Q10_BIN = 165;
    public static final int Resources_ES_Q11_BIN = 166;
    public static final int Resources_ES_Q12_BIN = 167;
    public static final int Resources_ES_Q13_BIN = 168;
    public static final int Resources_ES_Q14_BIN = 169;
    public static final int Resources_ES_Q2_BIN = 170;
    public static final int Resources_ES_Q3_BIN = 171;
    public static final int Resources_ES_Q4_BIN = 172;
    public static final int Resources_ES_Q5_BIN = 173;
    public static final int Resources_ES_Q6_BIN = 174;
    public static final int Resources_ES_Q7_BIN = 175;
    public static final int Resources_ES_Q8_BIN = 176;
    public static final int Resources_ES_Q9_BIN = 177;

    public static final int Resources_PT_FF_BIN = 178;
    public static final int Resources_PT_Q0_BIN = 179;
    public static final int Resources_PT_Q1_BIN = 180;
    public static final int Resources_PT_Q10_BIN = 181;
    public static final int Resources_PT_Q11_BIN = 182;
    public static final int Resources_PT_Q12_BIN = 183;
    public static final int Resources_PT_Q13_BIN = 184;
    public static final int Resources_PT_Q14_BIN = 185;
    public static final int Resources_PT_Q2_BIN = 186;
    public static final int Resources_PT_Q3_BIN = 187;
    public static final int Resources_PT_Q4_BIN = 188;
    public static final int Resources_PT_Q5_BIN = 189;
    public static final int Resources_PT_Q6_BIN = 190;
    public static final int Resources_PT_Q7_BIN = 191;
    public static final int Resources_PT_Q8_BIN = 192;
    public static final int Resources_PT_Q9_BIN = 193;

    public static final int Resources_FR_FF_BIN = 194;
    public static final int Resources_FR_Q0_BIN = 195;
    public static final int Resources_FR_Q1_BIN = 196;
    public static final int Resources_FR_Q10_BIN = 197;
    public static final int Resources_FR_Q11_BIN = 198;
    public static final int Resources_FR_Q12_BIN = 199;
    public static final int Resources_FR_Q13_BIN = 200;
    public static final int Resources_FR_Q14_BIN = 201;
    public static final int Resources_FR_Q2_BIN = 202;
    public static final int Resources_FR_Q3_BIN = 203;
    public static final int Resources_FR_Q4_BIN = 204;
    public static final int Resources_FR_Q5_BIN = 205;
    public static final int Resources_FR_Q6_BIN = 206;
    public static final int Resources_FR_Q7_BIN = 207;
    public static final int Resources_FR_Q8_BIN = 208;
    public static final int Resources_FR_Q9_BIN = 209;

    // Optional resources
    public static final int Resources_MONEY_TREE_PNG = -1;
    public static final int Resources_MONEY_TREE_BFT = -1;
    public static final int Resources_BG1_MID = -1;

    // Variables used to work out the FPS.
    private int debugTick;
    private int debugPaint;
    private long debugStartFPSTime;
    private int debugFramesRendered;
    private int debugAvgFPS;

    private int logicCounter;

    /**
     * Client_host, Client_port and Client_path are replaced only by a REDIRECT packet. Client_path
     * starts as "/session", while the host and port start as null and 0.
     */
    private static String Client_host;
    private static short Client_port;
    private static String Client_path = "/session";
    /**
     * Client_user, Client_key and Client_seed are filled from a HELLO packet. Client_sleep takes
     * the interval from a POLL packet.
     */
    private static int Client_user;
    private static int Client_sleep;
    /**
     * Compared with each incoming sequence byte in Client_process, which itself never changes it.
     */
    private static byte Client_seqin;
    private static byte[] Client_key;
    private static long Client_seed;
    /**
     * Starts false. Client_process only ever clears it, on GOODBYE and on the invalid-serial
     * failure.
     */
    private static boolean Client_running = false;

    /**
     * Decodes one packet and dispatches it on its first byte. The branches for HELLO, POLL,
     * GOODBYE, REDIRECT and FAILURE also change the Client_ fields. IOException from reading a
     * short packet propagates to the caller, except in the proxy and unknown-type branches, which
     * catch their own errors.
     */
    public static void Client_process(byte[] packet) throws IOException {
        // Every packet starts with the same six bytes: type (1), sequence (1) and user id (4,
        // big-endian as DataInputStream reads ints). The type-specific body follows.
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(packet));
        byte id = stream.readByte();
        byte seq = stream.readByte();
        int user = stream.readInt();

        // failures and redirects are always handled, anything else only when expected
        if (id != Client_PROTOCOL_FAILURE && id != Client_PROTOCOL_REDIRECT && !Client_cancel(seq) && seq != Client_seqin) {
            return;
        }

        switch (id) {
            case Client_PROTOCOL_OK:
                Listener.receiveOK(seq, stream.readByte());
                break;
            case Client_PROTOCOL_HELLO:
                {
                    // The HELLO body is read in a fixed order: session string, message string,
                    // count int, seed long. Reordering these reads would misparse every field
                    // after the first change.
                    String session = stream.readUTF();
                    String message = stream.readUTF();
                    int count = stream.readInt();
                    long seed = stream.readLong();
                    // The session string is kept as bytes from getBytes(), using the platform
                    // default encoding. The REDIRECT reset and the hello-required failure turn it
                    // back into a String with new String(Client_key) to send HELLO again.
                    Client_key = session.getBytes();
                    Client_user = user;
                    Client_seed = seed;
                    Listener.receiveHello(seq, session, message, count, seed);
                    break;
                }
            case Client_PROTOCOL_POLL:
                {
                    int interval = stream.readInt();
                    // The listener is told about the new interval before Client_sleep changes, so
                    // any read of Client_sleep inside receivePoll still sees the old value.
                    Listener.receivePoll(seq, interval);
                    Client_sleep = interval;
                    break;
                }
            case Client_PROTOCOL_GOODBYE:
                // Java evaluates arguments left to right, so the byte and the two ints are
                // consumed in the same order they appear in the packet.
                Listener.receiveGoodbye(seq, stream.readByte(), stream.readInt(), stream.readInt());
                Client_running = false;
                break;
            case Client_PROTOCOL_START:
                {
                    // The START body is a send time (long), a term count (short), then count terms
                    // of three bytes and a string each. The listener gets receiveStart, one
                    // receiveTerm per term, then endStart. A count of zero or less skips the loop
                    // and goes straight to endStart.
                    long time = stream.readLong();
                    short count = stream.readShort();
                    Listener.receiveStart(seq, time, count);
                    for (int i = 0; i < count; i++) {
                        Listener.receiveTerm(seq, stream.readByte(), stream.readByte(), stream.readByte(),
                                stream.readUTF());
                    }
                    Listener.endStart(seq);
                    break;
                }
            case Client_PROTOCOL_UPLOAD:
                Listener.receiveUpload(seq, stream.readInt());
                break;
            case Client_PROTOCOL_SCORES:
                {
                    // SCORES nests two levels of records. For example, a count of 2 where the
                    // first score carries one data pair gives receiveScores, receiveScore,
                    // receiveData, receiveScore, then endScores. Each data pair is a string
                    // followed by a long.
                    String title = stream.readUTF();
                    String subtitle = stream.readUTF();
                    short count = stream.readShort();
                    Listener.receiveScores(seq, title, subtitle, count);
                    for (int i = 0; i < count; i++) {
                        int rank = stream.readInt();
                        int score = stream.readInt();
                        String name = stream.readUTF();
                        long time = stream.readLong();
                        short dataCount = stream.readShort();
                        Listener.receiveScore(seq, rank, score, name, time, dataCount);
                        for (int j = 0; j < dataCount; j++) {
                            Listener.receiveData(seq, stream.readUTF(), stream.readLong());
                        }
                    }
                    Listener.endScores(seq);
                    break;
                }
            case Client_PROTOCOL_GETDATA:
                {
                    // The payload is length-prefixed with an int. A length of zero skips the read
                    // and passes an empty array to the listener.
                    byte[] data = new byte[stream.readInt()];
                    if (data.length > 0) {
                        // read() may return fewer bytes than asked, so the loop keeps reading into
                        // the remaining space and adds each count to read. For example, with
                        // length 10, a first read of 6 is followed by a read of 4 at offset 6, and
                        // the loop ends when read reaches 10.
                        for (int read = stream.read(data); read < data.length; read += stream.read(data, read,
                                data.length - read)) {}
                    }
                    Listener.receiveGetData(seq, data);
                    break;
                }
            case Client_PROTOCOL_REDIRECT:
                {
                    // The REDIRECT body is a mode byte, then the new host, port (short) and path.
                    byte mode = stream.readByte();
                    String host = stream.readUTF();
                    short port = stream.readShort();
                    String path = stream.readUTF();
                    Listener.receiveRedirect(seq, mode, host, port, path);
                    // The acknowledgement is sent before Client_host, Client_port and Client_path
                    // change. Whatever endpoint Client_sendOK relies on therefore still holds the
                    // old values at that moment.
                    Client_sendOK((byte) 40, true);
                    Client_host = host;
                    Client_port = port;
                    Client_path = path;
                    // Client_connect runs with the new endpoint already stored. The mode then
                    // decides what happens to outstanding work. CONTINUE calls the no-argument
                    // Client_cancel(), RETRY calls Client_retry(), and RESET cancels and then
                    // sends HELLO again with the stored session key. Any other mode does nothing
                    // further.
                    Client_connect();
                    switch (mode) {
                        case Client_REDIRECT_CONTINUE:
                            Client_cancel();
                            break;
                        case Client_REDIRECT_RETRY:
                            Client_retry();
                            break;
                        case Client_REDIRECT_RESET:
                            Client_cancel();
                            Client_sendHello(new String(Client_key), true);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case Client_PROTOCOL_PROXY:
                {
                    // Makes an HTTP request on the server's behalf. The packet carries the URL,
                    // the method, a flag saying whether to read the response body, and a
                    // length-prefixed request body, read with the same partial-read loop as
                    // GETDATA.
                    String url = stream.readUTF();
                    String method = stream.readUTF();
                    boolean readContent = stream.readBoolean();
                    byte[] body = new byte[stream.readInt()];
                    if (body.length > 0) {
                        for (int read = stream.read(body); read < body.length; read += stream.read(body, read,
                                body.length - read)) {}
                    }
                    HttpConnection connection = null;
                    try {
                        // Connector.open with a URL returns an HttpConnection. The cast assumes an
                        // http-style URL, and any failure here is caught below and reported.
                        connection = (HttpConnection) Connector.open(url);
                        connection.setRequestMethod(method);
                        // The request headers come after the body in the packet, and they are read
                        // only after the connection opens. If open throws, these bytes stay
                        // unread, but the branch ends anyway.
                        short propertyCount = stream.readShort();
                        for (int i = 0; i < propertyCount; i++) {
                            connection.setRequestProperty(stream.readUTF(), stream.readUTF());
                        }
                        if (body.length > 0) {
                            DataOutputStream out = connection.openDataOutputStream();
                            out.write(body);
                            out.close();
                        }
                        // The reply is built in this order: response code (short), content length
                        // (int), content bytes, header count (short), then key/value pairs. This
                        // is the layout sent back under the PROXY type.
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        DataOutputStream response = new DataOutputStream(buffer);
                        // Calling getResponseCode on an HttpConnection sends the request and moves
                        // it to the connected state. The body must therefore be written before
                        // this line, and the request properties can no longer change after it.
                        response.writeShort((short) connection.getResponseCode());
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        if (readContent) {
                            Client_pipe(connection.openInputStream(), content);
                        }
                        int headerCount;
                        // Counts header slots by probing indices 0, 1, 2 and so on until both the
                        // key and the value come back null. Example: with three headers, index 3
                        // returns null for both and headerCount becomes 3.
                        for (headerCount = 0; connection.getHeaderFieldKey(headerCount) != null
                                || connection.getHeaderField(headerCount) != null; headerCount++) {}
                        response.writeInt(content.size());
                        response.write(content.toByteArray());
                        response.writeShort((short) headerCount);
                        for (int i = 0; i < headerCount; i++) {
                            String key = connection.getHeaderFieldKey(i);
                            String value = connection.getHeaderField(i);
                            // writeUTF cannot take null, so a missing key or value is sent as an
                            // empty string. This keeps each pair at two strings.
                            response.writeUTF(key == null ? "" : key);
                            response.writeUTF(value == null ? "" : value);
                        }
                        // The reply goes back under the PROXY type with the request's own sequence
                        // number, so the server can match it to the request. The buffer is copied
                        // out before the streams are closed.
                        Client_envelope(Client_PROTOCOL_PROXY, buffer.toByteArray(), seq, true);
                        response.close();
                        connection.close();
                        break;
                    } catch (Exception e) {
                        if (connection != null) {
                            connection.close();
                        }
                        Client_sendFailure(Client_FAILURE_GAME_FORWARD_PROXY, "Forward Failure",
                                e.getClass().getName() + ": " + e.getMessage());
                        break;
                    }
                }
            case Client_PROTOCOL_QA:
                {
                    // The QA body is a type byte, question and text strings, and a length-prefixed
                    // data blob. It is followed by a short answer count.
                    byte type = stream.readByte();
                    String question = stream.readUTF();
                    String text = stream.readUTF();
                    byte[] data = new byte[stream.readInt()];
                    if (data.length > 0) {
                        for (int read = stream.read(data); read < data.length; read += stream.read(data, read,
                                data.length - read)) {}
                    }
                    short count = stream.readShort();
                    Listener.receiveQA(seq, type, question, text, data, count);
                    // Each answer is an id (long), a label string and its own length-prefixed
                    // data. The listener sees receiveQA, one receiveAnswer per answer, then endQA.
                    for (int i = 0; i < count; i++) {
                        long answerId = stream.readLong();
                        String answer = stream.readUTF();
                        byte[] answerData = new byte[stream.readInt()];
                        if (answerData.length > 0) {
                            for (int read = stream.read(answerData); read < answerData.length; read += stream.read(
                                    answerData, read, answerData.length - read)) {}
                        }
                        Listener.receiveAnswer(seq, answerId, answer, answerData);
                    }
                    Listener.endQA(seq);
                    break;
                }
            case Client_PROTOCOL_INPUT:
                // INPUT, JOIN, LEAVE, MESSAGE and PARCEL pass on the sender id taken from the
                // packet header rather than a field from the body.
                Listener.receiveInput(seq, stream.readByte());
                break;
            case Client_PROTOCOL_JOIN:
                Listener.receiveJoin(seq, user, stream.readLong());
                break;
            case Client_PROTOCOL_LEAVE:
                Listener.receiveLeave(seq, user, stream.readLong());
                break;
            case Client_PROTOCOL_MESSAGE:
                Listener.receiveMessage(seq, user, stream.readUTF());
                break;
            case Client_PROTOCOL_PARCEL:
                // The stream itself is handed over, so the listener reads the rest of the parcel
                // body. The stream is closed right after the switch, so it is of no use once
                // receiveParcel returns.
                Listener.receiveParcel(seq, user, stream);
                break;
            case Client_PROTOCOL_FAILURE:
                {
                    // The FAILURE body is a code (short), a message and a detail string.
                    short code = stream.readShort();
                    String message = stream.readUTF();
                    String detail = stream.readUTF();
                    // This code is handled here in full. HELLO is sent again with the stored
                    // session key and the last request is retried. The listener is not notified
                    // and the sequence is not cancelled.
                    if (code == Client_FAILURE_MALIGNANT_HELLO_REQUIRED) {
                        Client_sendHello(new String(Client_key), true);
                        Client_retry();
                        break;
                    }
                    // For every other failure code, the pending sequence is cancelled before the
                    // listener hears about the failure.
                    Client_cancel(seq);
                    // Only this code also stops the client, by clearing Client_running.
                    if (code == Client_FAILURE_BENIGN_INVALID_SERIAL) {
                        Client_running = false;
                    }
                    Listener.receiveFailure(seq, code, message, detail);
                    break;
                }
            default:
                // An unknown type is reported back with its numeric id in the detail text. An
                // IOException while sending that report is swallowed, so an unrecognised packet
                // never throws out of this method.
                try {
                    Client_sendFailure(Client_FAILURE_GAME_PROTOCOL_NOT_FOUND, "Game Failure", "Protocol Not Found. (" + id + ")");
                    break;
                } catch (IOException e) {
                    break;
                }
        }
        // Reached only when the switch completes. If an earlier read throws, the method exits
        // before this line.
        stream.close();
    }
}
