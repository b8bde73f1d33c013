/*
 * Runs the main game loop for a MIDP application and holds its settings and shared state. The
 * constructor records the owning MIDlet and the singleton, shows this object on the MIDlet's
 * Display and then starts a thread that runs run(). Each pass of run() calls handleEvent() when
 * the handleEvent flag is set, then calls tick() and doRepaint() unless hideNotify is set, and
 * pads the pass to at least 50 ms. Other code ends the loop by clearing the static running flag,
 * and the thread then calls soundFunction(1), destroyApp(true) and notifyDestroyed() in that
 * order.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.io.Datagram;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Display.setCurrent(this) compiles only because Engine, through Device, is a Displayable. Most of
 * its members are static, so the one running loop and any other code share the same flags and
 * settings, and instance points at the most recently built Engine.
 */
public class Engine extends Device implements Runnable, CommandListener {
    /**
     * run() reads handleEvent once per pass and calls handleEvent() while it is true; nothing here
     * clears it, so it stays set until other code resets it. The constructor resets ignoreKeys to
     * false, so key blocking never carries over into a new Engine.
     */
    public static boolean handleEvent, ignoreKeys;
    /**
     * run() sets this to true as its first step, and the loop exits on the first check that finds
     * it false. Code that reads it right after the constructor returns may still see false,
     * because the new thread may not have started yet.
     */
    public static boolean running;
    /**
     * The constructor clears this, so each new Engine starts without a stored exit URL.
     */
    private static String exitUrl;
    /**
     * While this is true, the loop skips tick() and doRepaint() but still runs handleEvent() and
     * still sleeps. No game time passes while it is set, and the loop does not spin at full speed.
     */
    public static boolean hideNotify;
    /**
     * The constructor sets this from Display.getDisplay(parent) before it shows the Engine on
     * screen.
     */
    public static Display display;
    /**
     * The constructor sets this to the MIDlet passed in, and run() uses it at shutdown to destroy
     * and release the application.
     */
    public static Main parent;
    public static Engine instance;
    public static int tick;
    /**
     * The value starts at GS_UNUSED and becomes GS_INIT_APP as soon as the loop thread begins,
     * before the first pass.
     */
    public static int state = GS_UNUSED;

    /**
     * The compiler inlines each static final boolean and int below that has a constant initialiser
     * into the code that reads it. Changing one therefore needs a rebuild of every class that uses
     * it, and branches guarded by a false flag can be dropped at compile time.
     */
    public static final boolean DeviceConstants_USE_SYSTEM_GC = true;
    public static final boolean DeviceConstants_SYSTEM_FONT_FOR_SPLASH_TEXTS = false;
    public static final boolean DeviceConstants_USE_TOUCH_SCREEN = false;
    public static final boolean DeviceConstants_USE_PROPER_FONT_DIVISION = false;
    public static final boolean DeviceConstants_DONT_REPAINT_QUESTION = false;
    public static final boolean DeviceConstants_BLOCK_KEYS_DURING_ANIMATION = false;
    public static final boolean DeviceConstants_USE_THEME_SOUND_FOR_CONFIRMATION = false;
    public static final boolean DeviceConstants_PIXEL_DOUBLING = false;
    public static final boolean DeviceConstants_INIT_SOUND_AFTER_MENU = true;
    public static final boolean DeviceConstants_INIT_CUTSCENE_AFTER_MENU = false;
    public static final boolean DeviceConstants_BITMAP_FONT_CURRENCY = false;
    public static final boolean DeviceConstants_FORCE_RESUME_SOUND = false;
    public static final boolean DeviceConstants_FORCE_GAMECANVAS_PAINT_AND_FLUSH = false;
    public static final int DeviceConstants_FULL_SCREEN_LOZENGE_BOTTOM_SPACE = 2;
    public static final boolean DeviceConstants_USE_QWERTY = false;
    public static final boolean DeviceConstants_USE_FORM_INPUT = false;
    public static final boolean DeviceConstants_SKIP_EXIT = false;
    public static final boolean DeviceConstants_TOUCH_QWERTY_INPUT = false;
    public static final boolean DeviceConstants_TOUCH_QWERTY_LARGE = false;
    public static final boolean DeviceConstants_TOUCH_ALPHANUMERIC_KEYPAD = false;
    public static final boolean DeviceConstants_USE_PNG_TOUCH_ALPHANUMERIC_KEYPAD = false;
    public static final boolean DeviceConstants_SLOW_AT_LOADING_MENU = true;
    public static final int DeviceConstants_TOUCH_ALPHANUMERIC_KEYPAD_OFFSET = 0;
    public static final int DeviceConstants_TOUCH_ALPHANUMERIC_KEYPAD_OFFSET_X = 0;
    public static final boolean DeviceConstants_FORCE_SET_BACKLIGHT = false;
    public static final int DeviceConstants_FORCE_SET_BACKLIGHT_FREQUENCE = 0;
    public static final boolean DeviceConstants_USE_BACKGROUND_IMAGE = true;
    public static final boolean DeviceConstants_USE_VIBRATION_PULSES = true;
    public static final int DeviceConstants_INPUT_DELAY = 0;
    public static final boolean DeviceConstants_LOADING_SCREEN_FOR_QUESTIONS = false;
    public static final boolean DeviceConstants_BITMAP_FONT_FOR_SPLASH = false;
    public static final boolean DeviceConstants_DOUBLE_BUFFERING = false;
    public static final boolean DeviceConstants_ALWAYS_REPAINT_ALL = false;
    public static final boolean DeviceConstants_CACHE_RESOURCES = false;
    public static final boolean DeviceConstants_FILE_REFERENCE_IN_JAR = true;
    public static final boolean DeviceConstants_CLOSE_RESOURCE_MASTER = true;
    public static final int DeviceConstants_TEXTS_BOX_SCROLL_SKIP = 10;
    public static final boolean DeviceConstants_USE_PNG_BORDERS = true;
    public static final boolean DeviceConstants_SPEED_UP_LOZENGE_FLASHING = true;
    public static final boolean DeviceConstants_AUTO_FRAME_SKIP = false;
    public static final int DeviceConstants_CLOCK_SPEED = 20;
    public static final boolean DeviceConstants_USE_NEW_FASTEST_FINGER_SEQUENCE = true;
    public static final boolean DeviceConstants_FREE_YES_NO_SPRITES = false;
    public static final boolean DeviceConstants_FREE_FRIENDS_ARROW = false;
    public static final boolean DeviceConstants_FREE_LIFE_LINES = false;
    public static final boolean DeviceConstants_ENABLE_YES_NO_SPRITES = true;
    public static final int DeviceConstants_FREE_TRIAL_TEXT_OFFSET_Y = 149;
    public static final int DeviceConstants_LOZENGE_TEXT_OFFSET_Y = 0;
    public static final int DeviceConstants_SYSTEM_FONT_SPACING_INCREMENT = 0;
    public static final boolean DeviceConstants_ROTATABLE_SCREEN = false;
    public static final boolean DeviceConstants_VODAFONE_DEMO = false;
    public static final boolean DeviceConstants_O2_DEMO_MODE = false;
    public static final int DeviceConstants_PHONE_ARROW_Y_OFFSET = 3;
    public static final int DeviceConstants_LEADERBOARD_ARROW_Y_OFFSET = -2;
    public static final boolean DeviceConstants_EXIT_MIDLET_AFTER_DEMO_END = false;
    public static final int DeviceConstants_LIFELINES_OFFSET_Y = 1;
    public static final int DeviceConstants_TIMER_OFFSET_Y = 1;
    public static final int DeviceConstants_SHOW_WINNING_TEXT_OFFSET_Y = 5;
    public static final int DeviceConstants_INPUT_STRING_FLASHING_CURSOR_OFFSET_Y = 2;
    public static final int DeviceConstants_INTER_TITLE_EDITION_TEXT_Y_OFFSET = 2;
    public static final boolean DeviceConstants_FORCE_UP_ENTER_NAME_LOZENGE_Y_OFFSET = false;
    public static final int DeviceConstants_ENTER_NAME_LOZENGE_Y_OFFSET = -150;
    public static final int DeviceConstants_ENTER_NAME_CURSOR_OFFSET = -71;
    public static final boolean DeviceConstants_BROWSER_PUSH_NO_EXIT = false;
    public static final int DeviceConstants_DEMO_QUESTION_BOX_HEIGHT = 55;
    public static final int DeviceConstants_LEADER_BOARD_MENU_Y_OFFSET = 0;
    public static final boolean DeviceConstants_SHOW_ONE_VALUE_IN_LOZENGE = false;
    public static final int DeviceConstants_INGAME_QUESTION_LOZENGE_EXTRA_HEIGHT = 0;
    public static final int DeviceConstants_ROOT_MENU_OFFSET_Y = 0;
    public static final int DeviceConstants_ROOT_MENU_OFFSET_Y_FOR_DEMO_MODE = 0;
    public static final int DeviceConstants_TEXT_BOX_LINE_SPACING = -6;
    public static final int DeviceConstants_NAME_ENTRY_CURSOR_Y_OFFSET = 5;
    public static final int DeviceConstants_NAME_ENTRY_TEXT_Y_OFFSET = 2;
    public static final int DeviceConstants_INGAME_TOOLTIP_X_OFFSET = 0;
    public static final int DeviceConstants_INGAME_TOOLTIP_Y_OFFSET = 0;
    public static final boolean DeviceConstants_ENABLE_CHEQUE = true;
    public static final boolean DeviceConstants_USE_CHEQUE_ZOOMING_IN = false;
    public static final boolean DeviceConstants_USE_SPARK_ANIMATION = false;
    public static final boolean DeviceConstants_WRITE_DATE = false;
    public static final int DeviceConstants_CHEQUE_PEN_AND_NUMBER_OFFSET_X = 0;
    public static final int DeviceConstants_CHEQUE_NAME_X = 33;
    public static final int DeviceConstants_CHEQUE_NAME_Y = 38;
    public static final int DeviceConstants_CHEQUE_DATE_X = 83;
    public static final int DeviceConstants_CHEQUE_DATE_Y = 27;
    public static final int DeviceConstants_CHEQUE_MONEY_X = 93;
    public static final int DeviceConstants_CHEQUE_MONEY_SYSTEM_FONT_PADDING_X = 15;
    public static final int DeviceConstants_CHEQUE_MONEY_SYSTEM_FONT_PADDING_Y = 0;
    public static final int DeviceConstants_CHEQUE_MONEY_Y = 30;
    public static final boolean DeviceConstants_CHEQUE_NAME_FORCE_BLACK = false;
    public static final int DeviceConstants_CHEQUE_NAME_CUT = 1000;
    public static final boolean DeviceConstants_USE_MONEY_TREE_SCROLLING = true;
    public static final int DeviceConstants_MONEY_TREE_OFFSET_Y = 14;
    public static final int DeviceConstants_MONEY_TREE_LOZENGE_Y_OFFSET = 5;
    public static final int DeviceConstants_MONEY_TREE_CLASSIC_LOZENGE_Y_OFFSET = 5;
    public static final int DeviceConstants_MONEY_TREE_LOZENGE_Y_GAP = 4;
    public static final int DeviceConstants_MONEY_TREE_LOZENGE_Y_GAP_CLASSIC = 0;
    public static final int DeviceConstants_PEOPLE_SPEAK_IMAGE_Y = 30;
    public static final int DeviceConstants_PEOPLE_SPEAK_CONFIRM_LOZENGE_Y = 143;
    public static final int DeviceConstants_PEOPLE_SPEAK_TEXTS_OFFSET = 3;
    public static final boolean DeviceConstants_USE_LARGE_CROWD = true;
    public static final boolean DeviceConstants_USE_SPOTLIGHT = false;
    public static final boolean DeviceConstants_PEOPLE_SPEAK_SMALL_SCREEN = false;
    public static final boolean DeviceConstants_ENABLE_PEOPLE_SPEAK = true;
    /**
     * Holds sixteen two-value entries. Five have a second value of 20, six have 32 and five have
     * 44. The final modifier fixes only the reference, so any code can still change the inner
     * arrays.
     */
    public static final int[][] DeviceConstants_AUDIENCE_POSITIONS = {{25, 20}, {54, 20}, {85, 20}, {119, 20}, {149, 20}, {7, 32}, {38, 32}, {70, 32}, {102, 32}, {135, 32}, {169, 32}, {22, 44}, {55, 44}, {85, 44}, {120, 44}, {156, 44},};
    public static final int DeviceConstants_PHONE_FRIEND_TEXT_AREA_Y = 30;
    public static final int DeviceConstants_REDUCE_PHONE_FRIEND_TEXT_AREA_HEIGHT = 60;
    public static final int DeviceConstants_PHONE_FRIEND_TEXT_OFFSET = 6;
    public static final int DeviceConstants_PHONE_FRIEND_DIALING_X = 12;
    public static final int DeviceConstants_PHONE_FRIEND_DIALING_TEXT_OFFSET_X = 20;
    public static final int DeviceConstants_PHONE_FRIEND_IMAGE_Y = 31;
    public static final boolean DeviceConstants_SHOW_FRIEND_PHOTO_INGAME = false;
    public static final int DeviceConstants_PHONE_FRIEND_INGAME_IMAGE_Y = 32;
    public static final int DeviceConstants_PHONE_FRIENDS_AMOUNT = 3;
    public static final boolean DeviceConstants_FORCE_UP_ARROW_Y_POSITION = true;
    public static final int DeviceConstants_PHONE_FRIEND_DESCRIPTION_ARROW_Y = 74;
    public static final boolean DeviceConstants_ENABLE_PHONE_A_FRIEND = true;
    public static final int DeviceConstants_FIELD_AMOUNT = 10;
    public static final int DeviceConstants_VIEW_PROFILE_ARROW_Y_OFFSET = 12;
    public static final int DeviceConstants_VIEW_PROFILE_SCROLL_SPEED = 1;
    public static final int DeviceConstants_TEXT_BOX_EXTRA_HEIGHT = 0;
    public static final int DeviceConstants_COMPARE_PROFILE_TEXT_BOX_EXTRA_HEIGHT = 30;
    public static final int DeviceConstants_COMPARE_PROFILE_ARROWS_Y = 68;
    public static final boolean DeviceConstants_SPLIT_STATISTICS = true;
    public static final int DeviceConstants_BOTTOM_MENU_Y_OFFSET = 5;
    public static final boolean DeviceConstants_USE_CHILD_MENU_TO_CONFIRM = false;
    public static final int DeviceConstants_PAUSE_MENU_AVAILABLE_HEIGHT_HACK = 0;
    public static final int DeviceConstants_DELETE_PROFILE_NAME_LOZENGE_Y = 38;
    public static final int DeviceConstants_CHART_Y_OFFSET = 13;
    public static final int DeviceConstants_CHART_Y_OFFSET_CLASSIC = 0;
    public static final int DeviceConstants_CHART_ANSWER_Y_OFFSET = 4;
    public static final int DeviceConstants_CHART_LINE_THICKNEST = 2;
    public static final int DeviceConstants_CHART_HEIGHT_FORCE = 0;
    public static final boolean DeviceConstants_FAKE_BAR_IMAGE = false;
    public static final int DeviceConstants_CHART_SHRINK_CLASSIC = 0;
    public static final int DeviceConstants_REDUCE_LOZENGE_TREE_HEIGHT = 2;
    public static final boolean DeviceConstants_SLOW_DOWN_LOZENGE_FALL = true;
    public static final boolean DeviceConstants_USE_FADE_ANIAMTION = false;
    public static final boolean DeviceConstants_ENABLED_WIN_A_MILLION_SEQUENCE = false;
    public static final boolean DeviceConstants_USE_LOZENGE_BLIND_EFFECTS = false;
    public static final boolean DeviceConstants_USE_LOZENGE_GLOW = false;
    public static final int DeviceConstants_BONUS_GAME_LOZENGE_Y = 1;
    public static final boolean DeviceConstants_DONT_EXIT_AFTER_PLATFORM_REQUEST = false;
    public static final boolean DeviceConstants_FREE_BACKGROUND_BEFORE_SET_BRAND = true;
    /**
     * Lists the demo kinds with the values 0 to 8. Demo_DEMO_TYPE below picks the entry with value
     * 1.
     */
    public static final int DemoList_DEMO_NONE = 0;
    public static final int DemoList_DEMO_GLU = 1;
    public static final int DemoList_DEMO_O2 = 2;
    public static final int DemoList_DEMO_SAMSUNG_TNP = 3;
    public static final int DemoList_DEMO_TIM = 4;
    public static final int DemoList_DEMO_VODAFONE = 5;
    public static final int DemoList_DEMO_VODAFONE_NEW = 6;
    public static final int DemoList_DEMO_GLU_NOKIA_DISCLAIMER = 7;
    public static final int DemoList_DEMO_THREE_RENT_BUY = 8;
    public static final int Demo_DEMO_TYPE = DemoList_DEMO_GLU;
    /**
     * Holds one of the Demo_DEMO_* values declared next. STARTUP is -1, so it stays separate from
     * NONE at 0 and from the positive stages 1 to 4.
     */
    private static int Demo_state;
    public static final int Demo_DEMO_NONE = 0;
    public static final int Demo_DEMO_STARTUP = -1;
    public static final int Demo_DEMO_INIT = 1;
    public static final int Demo_DEMO_PRE_SPLASH = 2;
    public static final int Demo_DEMO_POST_SPLASH = 3;
    public static final int Demo_DEMO_INGAME_SPLASH = 4;
    /**
     * Both colours are 0xRRGGBB values: the background is pure red and the text is white.
     */
    private static final int Demo_BG_COLOUR = 0xFF0000;
    private static final int Demo_TEXT_COLOUR = 0xFFFFFF;
    private static DeviceImage Demo_imgLogo;
    private static String Demo_splitText[];
    private static String Demo_strDemoEndText[];
    public static MenuStage Demo_menuDemoEnd;
    public static Lozenge Demo_fullScreenQuizLozenge;
    public static int Demo_demoMode;
    /**
     * These are the three values Demo_demoMode can take, and they are numbered separately from the
     * Demo_DEMO_* stage values above.
     */
    public static final int Demo_DEMO_OFF = 0;
    public static final int Demo_DEMO_ON = 1;
    public static final int Demo_DEMO_BROWSER = 2;
    public static int Demo_demoQuestionLimit = -1;
    private static String Demo_gameNameWrapped[];
    /**
     * The cut scene identifiers run from 0 to 6 with no gaps, so each one can also serve as an
     * array index.
     */
    public static final int CutScene_SCENE_SPINAROUND_ID = 0;
    public static final int CutScene_SCENE_ZOOM_CENTRE_ID = 1;
    public static final int CutScene_SCENE_ASK_THE_AUDIENCE_ID = 2;
    public static final int CutScene_SCENE_QUESTION_ID = 3;
    public static final int CutScene_SCENE_CEILING_ID = 4;
    public static final int CutScene_SCENE_WALKING_ID = 5;
    public static final int CutScene_PEN_WRITING_ID = 6;
    /**
     * Indexed by transport code. Index 1 is "http", which matches Client_TRANSPORT_HTTP = 1.
     */
    private static final String[] Client_TRANSPORT = {"none", "http", "socket", "datagram",};

    /**
     * Names the property keys in a fixed order. Changing that order would change which name a
     * given position refers to.
     */
    private static final String[] Client_PROPERTIES = {"game", "channel", "locale", "device", "version", "system",};

    public static final byte Client_TRANSPORT_HTTP = 1;

    public static final byte Client_SOURCE_PRIMARY = 1;
    public static final byte Client_SOURCE_USER = 2;
    public static final byte Client_SOURCE_CHANNEL = 3;
    public static final byte Client_SOURCE_GAME = 4;

    public static final byte Client_ORDER_BY_VALUE = 1;
    public static final byte Client_ORDER_BY_NAME = 2;
    public static final byte Client_ORDER_BY_TIME = 3;

    public static final byte Client_REDIRECT_CONTINUE = 1;
    public static final byte Client_REDIRECT_RETRY = 2;
    public static final byte Client_REDIRECT_RESET = 3;

    public static final byte Client_MANAGER_SERVER = 1;
    public static final byte Client_MANAGER_CLIENT = 2;

    public static final byte Client_ACTION_NONE = 0;
    public static final byte Client_ACTION_COMMIT = 1;
    public static final byte Client_ACTION_END = 2;

    public static final byte Client_TERM_DURATION = 1;
    public static final byte Client_TERM_SESSION = 2;
    public static final byte Client_TERM_BUYOUT = 3;
    public static final byte Client_TERM_LEVEL = 4;

    public static final byte Client_QUESTION_BILLING = 1;
    public static final byte Client_QUESTION_DYNAMIC = 2;
    public static final byte Client_QUESTION_TICKET = 3;
    public static final byte Client_QUESTION_MESSAGE = 4;

    /**
     * The protocol codes are single bytes with no duplicate values, so a message type can be told
     * apart from one byte.
     */
    public static final byte Client_PROTOCOL_BACK = 6;
    public static final byte Client_PROTOCOL_PARCEL = 48;
    public static final byte Client_PROTOCOL_COMMIT = 61;
    public static final byte Client_PROTOCOL_END = 63;
    public static final byte Client_PROTOCOL_POLL = 24;
    public static final byte Client_PROTOCOL_SCORES = 30;
    public static final byte Client_PROTOCOL_HELLO = 20;
    public static final byte Client_PROTOCOL_REDIRECT = 40;
    public static final byte Client_PROTOCOL_QA = 43;
    public static final byte Client_PROTOCOL_META = 62;
    public static final byte Client_PROTOCOL_PROXY = 42;
    public static final byte Client_PROTOCOL_FAILURE = 50;
    public static final byte Client_PROTOCOL_START = 28;
    public static final byte Client_PROTOCOL_NAME = 21;
    public static final byte Client_PROTOCOL_FRIEND = 23;
    public static final byte Client_PROTOCOL_OFFER = 60;
    public static final byte Client_PROTOCOL_UPLOAD = 29;
    public static final byte Client_PROTOCOL_OK = 19;
    public static final byte Client_PROTOCOL_INPUT = 44;
    public static final byte Client_PROTOCOL_GOODBYE = 25;
    public static final byte Client_PROTOCOL_MESSAGE = 47;
    public static final byte Client_PROTOCOL_GETDATA = 32;
    public static final byte Client_PROTOCOL_SETDATA = 33;
    public static final byte Client_PROTOCOL_DEBUG = 51;
    public static final byte Client_PROTOCOL_JOIN = 45;
    public static final byte Client_PROTOCOL_LEAVE = 46;

    /**
     * The failure codes are grouped by thousands: 1000-series malignant, 2000-series benign,
     * 3000-series channel and 4000-series game. Every value fits in a short.
     */
    public static final short Client_FAILURE_MALIGNANT = 1000;
    public static final short Client_FAILURE_MALIGNANT_HELLO_REQUIRED = 1001;
    public static final short Client_FAILURE_MALIGNANT_HELLO_ALLREADY_CALLED = 1002;
    public static final short Client_FAILURE_MALIGNANT_PROTOCOL_NOT_FOUND = 1003;

    public static final short Client_FAILURE_BENIGN = 2000;
    public static final short Client_FAILURE_BENIGN_INVALID_SERIAL = 2001;
    public static final short Client_FAILURE_BENIGN_NAME_PROFANE = 2002;
    public static final short Client_FAILURE_BENIGN_SCORE_TOO_LOW = 2003;
    public static final short Client_FAILURE_BENIGN_DATA_NOT_FOUND = 2004;

    public static final short Client_FAILURE_CHANNEL_OUT_OF_CREDIT = 3001;
    public static final short Client_FAILURE_CHANNEL_PAYMENT_DENIED = 3002;
    public static final short Client_FAILURE_CHANNEL_CARRIER_FAILURE = 3003;
    public static final short Client_FAILURE_CHANNEL_UNKNOWN_PROTOCOL = 3004;
    public static final short Client_FAILURE_CHANNEL_CONNECTION_FAILED = 3005;

    public static final short Client_FAILURE_GAME_CHEAT_SUSPECTED = 4001;
    public static final short Client_FAILURE_GAME_PROTOCOL_NOT_FOUND = 4002;
    public static final short Client_FAILURE_GAME_FORWARD_PROXY = 4003;
    public static final short Client_FAILURE_GAME_STORE_SERIAL = 4004;

    private static final boolean Client_QUEUE = true;

    private static final byte Client_HEADER = 6;
    private static final byte Client_TYPE = 3;
    private static final byte Client_SEQUENCE = 4;

    /**
     * Holds the default title and body text for a connection failure.
     */
    private static String Client_title = "Connection Failed";
    private static String Client_body = "Check the java connection settings on your phone.";

    private static MIDlet Client_midlet;
    private static String Client_host;
    private static String Client_game;
    private static short Client_port;
    /**
     * Starts as "/session". Because it is not final, it can be replaced when it runs.
     */
    private static String Client_path = "/session";

    private static int Client_user;
    private static int Client_sleep;
    /**
     * Both sequence counters are bytes, so adding one to 127 wraps to -128.
     */
    private static byte Client_seqin;
    private static byte Client_seqout;
    private static boolean Client_running;

    private static DataOutputStream Client_out;
    private static Thread Client_thread;
    /**
     * Vector and Hashtable synchronise each method call, so a single add or get from different
     * threads does not corrupt them. A sequence of calls still needs its own locking.
     */
    private static Vector Client_incoming;
    private static Vector Client_outgoing;
    private static Vector Client_acknowledge;
    private static Hashtable Client_properties;
    private static Datagram Client_packet;
    private static DataInputStream Client_in;
    private static DataOutputStream Client_stream;
    private static ByteArrayOutputStream Client_array;

    private static byte Client_key[];
    private static long Client_seed;

    public static Hashtable Client_onlineLangIDs;

    /**
     * super(parent) must come first. The static fields are all set before the thread starts, so
     * Thread.start() guarantees the new thread sees parent, instance and display.
     */
    public Engine(Main parent) {
        super(parent);
        Engine.parent = parent;
        instance = this;
        ignoreKeys = false;
        exitUrl = null;
        display = Display.getDisplay(parent);
        // Showing the Engine before the loop starts means the first doRepaint() draws onto a
        // screen that is already current.
        display.setCurrent(this);
        // create thread
        (new Thread(this)).start();
    }

    /**
     * Runs on the thread the constructor starts, and it is the only place in this class where
     * tick(), doRepaint() and handleEvent() are driven. Clearing running ends the loop and then
     * the whole application.
     */
    public void run() {
        running = true;

        // The state is set here, on the loop thread, and not in the constructor, so the first
        // tick() sees GS_INIT_APP.
        state = GS_INIT_APP;

        // The loop checks running only at the top of each pass, so a pass that has begun always
        // finishes, including its sleep, before shutdown starts.
        while (running) {
            // The time is taken before any work, so the sleep below counts the whole cost of
            // events, tick and repaint.
            long startTime = System.currentTimeMillis();
            try {
                // Events are handled before the tick, so a change they make is seen by tick() and
                // drawn in the same pass.
                if (handleEvent) {
                    handleEvent();
                }

                // When hidden, the pass only handles events and sleeps, so no state moves forward
                // while nothing can be seen.
                if (!hideNotify) {
                    tick();
                    doRepaint();
                }

                // Time delay depends on the amount of time spent in tick
                // and repaint, rather than a constant pause.
                {
                    // For example, if the work took 30 ms, the thread sleeps 50 - 30 = 20 ms and
                    // the pass lasts about 50 ms. If the work took 70 ms, there is no sleep and
                    // that pass runs long. The rate is therefore at most about 20 passes a second
                    // and drops when work runs long.
                    long timeTaken = System.currentTimeMillis() - startTime;
                    // Without this check, work over 50 ms would give a negative value, and
                    // Thread.sleep throws IllegalArgumentException for a negative argument. If the
                    // system clock moves backwards during a pass, timeTaken turns negative and the
                    // sleep is longer than 50 ms.
                    if (timeTaken < 50) {

                        // Any Exception from the work or the sleep, including
                        // InterruptedException, is caught just below and the loop goes on to its
                        // next pass. An Error is not an Exception, so it ends the thread without
                        // reaching the shutdown calls.
                        Thread.sleep(50 - timeTaken);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Runs only after the loop ends. destroyApp(true) is called before notifyDestroyed()
        // because notifyDestroyed only tells the platform the MIDlet is finished and does not call
        // destroyApp itself.
        Device.soundFunction(1);
        parent.destroyApp(true);
        parent.notifyDestroyed();
    }
}
