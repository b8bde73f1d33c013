/*
 * Declares, as static members of the engine class, the constants and shared state for four
 * concerns: numbered resource identifiers, a resource reader built on a DataInputStream with
 * per-file tables, a keypad and touch text-input handler, and a table of device identifiers with
 * per-build feature flags. Every field is static, so one copy of this state is shared by the whole
 * program rather than held per Engine object, and any code that changes it changes it for every
 * caller. The final int and boolean fields are compile-time constants, so their values are inlined
 * where they are read, and a branch guarded by a false constant can be left out of the compiled
 * code.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

/**
 * As a concrete class implementing Runnable and CommandListener it must have run() and
 * commandAction(Command, Displayable), either declared in its own body or inherited from Device,
 * so it can be handed to a Thread and registered on an lcdui Displayable.
 */
public class Engine extends Device implements Runnable, CommandListener
{
	//
	// Resource identifiers
	//
	public static final int Resources_CL_FF_BIN  =  -1;
	/**
	 * Within each prefix the Q entries are declared in text order (Q0, Q1, Q10 to Q14, then Q2 to
	 * Q9), so position in the source does not match the numeric suffix and cannot be used to
	 * compute one constant from another.
	 */
	public static final int Resources_CL_Q0_BIN  =  -1;
	public static final int Resources_CL_Q1_BIN  =  -1;
	public static final int Resources_CL_Q10_BIN  =  -1;
	public static final int Resources_CL_Q11_BIN  =  -1;
	public static final int Resources_CL_Q12_BIN  =  -1;
	public static final int Resources_CL_Q13_BIN  =  -1;
	public static final int Resources_CL_Q14_BIN  =  -1;
	public static final int Resources_CL_Q2_BIN  =  -1;
	public static final int Resources_CL_Q3_BIN  =  -1;
	public static final int Resources_CL_Q4_BIN  =  -1;
	public static final int Resources_CL_Q5_BIN  =  -1;
	public static final int Resources_CL_Q6_BIN  =  -1;
	public static final int Resources_CL_Q7_BIN  =  -1;
	public static final int Resources_CL_Q8_BIN  =  -1;
	public static final int Resources_CL_Q9_BIN  =  -1;
	/**
	 * Same sixteen-name pattern as the block above; since every value is -1, a switch could not
	 * list two of these as separate case labels, because duplicate case constants do not compile.
	 */
	public static final int Resources_EC_FF_BIN  =  -1;
	public static final int Resources_EC_Q0_BIN  =  -1;
	public static final int Resources_EC_Q1_BIN  =  -1;
	public static final int Resources_EC_Q10_BIN  =  -1;
	public static final int Resources_EC_Q11_BIN  =  -1;
	public static final int Resources_EC_Q12_BIN  =  -1;
	public static final int Resources_EC_Q13_BIN  =  -1;
	public static final int Resources_EC_Q14_BIN  =  -1;
	public static final int Resources_EC_Q2_BIN  =  -1;
	public static final int Resources_EC_Q3_BIN  =  -1;
	public static final int Resources_EC_Q4_BIN  =  -1;
	public static final int Resources_EC_Q5_BIN  =  -1;
	public static final int Resources_EC_Q6_BIN  =  -1;
	public static final int Resources_EC_Q7_BIN  =  -1;
	public static final int Resources_EC_Q8_BIN  =  -1;
	public static final int Resources_EC_Q9_BIN  =  -1;
	public static final int Resources_PA_FF_BIN  =  -1;
	public static final int Resources_PA_Q0_BIN  =  -1;
	public static final int Resources_PA_Q1_BIN  =  -1;
	public static final int Resources_PA_Q10_BIN  =  -1;
	public static final int Resources_PA_Q11_BIN  =  -1;
	public static final int Resources_PA_Q12_BIN  =  -1;
	public static final int Resources_PA_Q13_BIN  =  -1;
	public static final int Resources_PA_Q14_BIN  =  -1;
	public static final int Resources_PA_Q2_BIN  =  -1;
	public static final int Resources_PA_Q3_BIN  =  -1;
	public static final int Resources_PA_Q4_BIN  =  -1;
	public static final int Resources_PA_Q5_BIN  =  -1;
	public static final int Resources_PA_Q6_BIN  =  -1;
	public static final int Resources_PA_Q7_BIN  =  -1;
	public static final int Resources_PA_Q8_BIN  =  -1;
	public static final int Resources_PA_Q9_BIN  =  -1;
	public static final int Resources_PY_FF_BIN  =  -1;
	public static final int Resources_PY_Q0_BIN  =  -1;
	public static final int Resources_PY_Q1_BIN  =  -1;
	public static final int Resources_PY_Q10_BIN  =  -1;
	public static final int Resources_PY_Q11_BIN  =  -1;
	public static final int Resources_PY_Q12_BIN  =  -1;
	public static final int Resources_PY_Q13_BIN  =  -1;
	public static final int Resources_PY_Q14_BIN  =  -1;
	public static final int Resources_PY_Q2_BIN  =  -1;
	public static final int Resources_PY_Q3_BIN  =  -1;
	public static final int Resources_PY_Q4_BIN  =  -1;
	public static final int Resources_PY_Q5_BIN  =  -1;
	public static final int Resources_PY_Q6_BIN  =  -1;
	public static final int Resources_PY_Q7_BIN  =  -1;
	public static final int Resources_PY_Q8_BIN  =  -1;
	public static final int Resources_PY_Q9_BIN  =  -1;
	public static final int Resources_PE_FF_BIN  =  -1;
	public static final int Resources_PE_Q0_BIN  =  -1;
	public static final int Resources_PE_Q1_BIN  =  -1;
	public static final int Resources_PE_Q10_BIN  =  -1;
	public static final int Resources_PE_Q11_BIN  =  -1;
	public static final int Resources_PE_Q12_BIN  =  -1;
	public static final int Resources_PE_Q13_BIN  =  -1;
	public static final int Resources_PE_Q14_BIN  =  -1;
	public static final int Resources_PE_Q2_BIN  =  -1;
	public static final int Resources_PE_Q3_BIN  =  -1;
	public static final int Resources_PE_Q4_BIN  =  -1;
	public static final int Resources_PE_Q5_BIN  =  -1;
	public static final int Resources_PE_Q6_BIN  =  -1;
	public static final int Resources_PE_Q7_BIN  =  -1;
	public static final int Resources_PE_Q8_BIN  =  -1;
	public static final int Resources_PE_Q9_BIN  =  -1;
	public static final int Resources_UY_FF_BIN  =  -1;
	public static final int Resources_UY_Q0_BIN  =  -1;
	public static final int Resources_UY_Q1_BIN  =  -1;
	public static final int Resources_UY_Q10_BIN  =  -1;
	public static final int Resources_UY_Q11_BIN  =  -1;
	public static final int Resources_UY_Q12_BIN  =  -1;
	public static final int Resources_UY_Q13_BIN  =  -1;
	public static final int Resources_UY_Q14_BIN  =  -1;
	public static final int Resources_UY_Q2_BIN  =  -1;
	public static final int Resources_UY_Q3_BIN  =  -1;
	public static final int Resources_UY_Q4_BIN  =  -1;
	public static final int Resources_UY_Q5_BIN  =  -1;
	public static final int Resources_UY_Q6_BIN  =  -1;
	public static final int Resources_UY_Q7_BIN  =  -1;
	public static final int Resources_UY_Q8_BIN  =  -1;
	public static final int Resources_UY_Q9_BIN  =  -1;
	public static final int Resources_VE_FF_BIN  =  -1;
	public static final int Resources_VE_Q0_BIN  =  -1;
	public static final int Resources_VE_Q1_BIN  =  -1;
	public static final int Resources_VE_Q10_BIN  =  -1;
	public static final int Resources_VE_Q11_BIN  =  -1;
	public static final int Resources_VE_Q12_BIN  =  -1;
	public static final int Resources_VE_Q13_BIN  =  -1;
	public static final int Resources_VE_Q14_BIN  =  -1;
	public static final int Resources_VE_Q2_BIN  =  -1;
	public static final int Resources_VE_Q3_BIN  =  -1;
	public static final int Resources_VE_Q4_BIN  =  -1;
	public static final int Resources_VE_Q5_BIN  =  -1;
	public static final int Resources_VE_Q6_BIN  =  -1;
	public static final int Resources_VE_Q7_BIN  =  -1;
	public static final int Resources_VE_Q8_BIN  =  -1;
	public static final int Resources_VE_Q9_BIN  =  -1;
	public static final int Resources_CB_FF_BIN  =  -1;
	public static final int Resources_CB_Q0_BIN  =  -1;
	public static final int Resources_CB_Q1_BIN  =  -1;
	public static final int Resources_CB_Q10_BIN  =  -1;
	public static final int Resources_CB_Q11_BIN  =  -1;
	public static final int Resources_CB_Q12_BIN  =  -1;
	public static final int Resources_CB_Q13_BIN  =  -1;
	public static final int Resources_CB_Q14_BIN  =  -1;
	public static final int Resources_CB_Q2_BIN  =  -1;
	public static final int Resources_CB_Q3_BIN  =  -1;
	public static final int Resources_CB_Q4_BIN  =  -1;
	public static final int Resources_CB_Q5_BIN  =  -1;
	public static final int Resources_CB_Q6_BIN  =  -1;
	public static final int Resources_CB_Q7_BIN  =  -1;
	public static final int Resources_CB_Q8_BIN  =  -1;
	public static final int Resources_CB_Q9_BIN  =  -1;
	/**
	 * The only three-letter prefix in the list; it follows the same FF plus Q0 to Q14 pattern and
	 * the same -1 value.
	 */
	public static final int Resources_CAM_FF_BIN  =  -1;
	public static final int Resources_CAM_Q0_BIN  =  -1;
	public static final int Resources_CAM_Q1_BIN  =  -1;
	public static final int Resources_CAM_Q10_BIN  =  -1;
	public static final int Resources_CAM_Q11_BIN  =  -1;
	public static final int Resources_CAM_Q12_BIN  =  -1;
	public static final int Resources_CAM_Q13_BIN  =  -1;
	public static final int Resources_CAM_Q14_BIN  =  -1;
	public static final int Resources_CAM_Q2_BIN  =  -1;
	public static final int Resources_CAM_Q3_BIN  =  -1;
	public static final int Resources_CAM_Q4_BIN  =  -1;
	public static final int Resources_CAM_Q5_BIN  =  -1;
	public static final int Resources_CAM_Q6_BIN  =  -1;
	public static final int Resources_CAM_Q7_BIN  =  -1;
	public static final int Resources_CAM_Q8_BIN  =  -1;
	public static final int Resources_CAM_Q9_BIN  =  -1;
	public static final int Resources_AU_FF_BIN  =  -1;
	public static final int Resources_AU_Q0_BIN  =  -1;
	public static final int Resources_AU_Q1_BIN  =  -1;
	public static final int Resources_AU_Q10_BIN  =  -1;
	public static final int Resources_AU_Q11_BIN  =  -1;
	public static final int Resources_AU_Q12_BIN  =  -1;
	public static final int Resources_AU_Q13_BIN  =  -1;
	public static final int Resources_AU_Q14_BIN  =  -1;
	public static final int Resources_AU_Q2_BIN  =  -1;
	public static final int Resources_AU_Q3_BIN  =  -1;
	public static final int Resources_AU_Q4_BIN  =  -1;
	public static final int Resources_AU_Q5_BIN  =  -1;
	public static final int Resources_AU_Q6_BIN  =  -1;
	public static final int Resources_AU_Q7_BIN  =  -1;
	public static final int Resources_AU_Q8_BIN  =  -1;
	public static final int Resources_AU_Q9_BIN  =  -1;
	public static final int Resources_CN_FF_BIN  =  -1;
	public static final int Resources_CN_Q0_BIN  =  -1;
	public static final int Resources_CN_Q1_BIN  =  -1;
	public static final int Resources_CN_Q10_BIN  =  -1;
	public static final int Resources_CN_Q11_BIN  =  -1;
	public static final int Resources_CN_Q12_BIN  =  -1;
	public static final int Resources_CN_Q13_BIN  =  -1;
	public static final int Resources_CN_Q14_BIN  =  -1;
	public static final int Resources_CN_Q2_BIN  =  -1;
	public static final int Resources_CN_Q3_BIN  =  -1;
	public static final int Resources_CN_Q4_BIN  =  -1;
	public static final int Resources_CN_Q5_BIN  =  -1;
	public static final int Resources_CN_Q6_BIN  =  -1;
	public static final int Resources_CN_Q7_BIN  =  -1;
	public static final int Resources_CN_Q8_BIN  =  -1;
	public static final int Resources_CN_Q9_BIN  =  -1;
	/**
	 * Fourteen prefixes in total are declared, so this table holds 224 identifiers, all equal to
	 * -1.
	 */
	public static final int Resources_HK_FF_BIN  =  -1;
	public static final int Resources_HK_Q0_BIN  =  -1;
	public static final int Resources_HK_Q1_BIN  =  -1;
	public static final int Resources_HK_Q10_BIN  =  -1;
	public static final int Resources_HK_Q11_BIN  =  -1;
	public static final int Resources_HK_Q12_BIN  =  -1;
	public static final int Resources_HK_Q13_BIN  =  -1;
	public static final int Resources_HK_Q14_BIN  =  -1;
	public static final int Resources_HK_Q2_BIN  =  -1;
	public static final int Resources_HK_Q3_BIN  =  -1;
	public static final int Resources_HK_Q4_BIN  =  -1;
	public static final int Resources_HK_Q5_BIN  =  -1;
	public static final int Resources_HK_Q6_BIN  =  -1;
	public static final int Resources_HK_Q7_BIN  =  -1;
	public static final int Resources_HK_Q8_BIN  =  -1;
	public static final int Resources_HK_Q9_BIN  =  -1;
	public static final int Resources_NZ_FF_BIN  =  -1;
	public static final int Resources_NZ_Q0_BIN  =  -1;
	public static final int Resources_NZ_Q1_BIN  =  -1;
	public static final int Resources_NZ_Q10_BIN  =  -1;
	public static final int Resources_NZ_Q11_BIN  =  -1;
	public static final int Resources_NZ_Q12_BIN  =  -1;
	public static final int Resources_NZ_Q13_BIN  =  -1;
	public static final int Resources_NZ_Q14_BIN  =  -1;
	public static final int Resources_NZ_Q2_BIN  =  -1;
	public static final int Resources_NZ_Q3_BIN  =  -1;
	public static final int Resources_NZ_Q4_BIN  =  -1;
	public static final int Resources_NZ_Q5_BIN  =  -1;
	public static final int Resources_NZ_Q6_BIN  =  -1;
	public static final int Resources_NZ_Q7_BIN  =  -1;
	public static final int Resources_NZ_Q8_BIN  =  -1;
	public static final int Resources_NZ_Q9_BIN  =  -1;
	public static final int Resources_SG_FF_BIN  =  -1;
	public static final int Resources_SG_Q0_BIN  =  -1;
	public static final int Resources_SG_Q1_BIN  =  -1;
	public static final int Resources_SG_Q10_BIN  =  -1;
	public static final int Resources_SG_Q11_BIN  =  -1;
	public static final int Resources_SG_Q12_BIN  =  -1;
	public static final int Resources_SG_Q13_BIN  =  -1;
	public static final int Resources_SG_Q14_BIN  =  -1;
	public static final int Resources_SG_Q2_BIN  =  -1;
	public static final int Resources_SG_Q3_BIN  =  -1;
	public static final int Resources_SG_Q4_BIN  =  -1;
	public static final int Resources_SG_Q5_BIN  =  -1;
	public static final int Resources_SG_Q6_BIN  =  -1;
	public static final int Resources_SG_Q7_BIN  =  -1;
	public static final int Resources_SG_Q8_BIN  =  -1;
	public static final int Resources_SG_Q9_BIN  =  -1;

	/**
	 * The image identifiers also hold -1, so by value they cannot be told apart from the BIN
	 * identifiers above.
	 */
	public static final int Resources_SPOTLIGHT02_PNG = -1;
	public static final int Resources_TOUCHPAD00_PNG = -1;

	/**
	 * Not assigned here, so it stays null until some code creates it; a java.util.Hashtable
	 * rejects null keys and null values with a NullPointerException, and its methods are
	 * synchronized.
	 */
	protected static Hashtable Resources_resourceNames;

	//
	// Resource Master
	//

	private static final boolean ResourceMaster_STORE_HASH_ID = true;
	/**
	 * Both ResourceMaster switches are final true, so tests of them are settled at compile time
	 * and cannot be changed while the program runs.
	 */
	private static final boolean ResourceMaster_PRELOAD_PAK_CONTENT = true;

	/**
	 * The one shared input stream for the resource reader; because it is static, two threads
	 * reading through it at once would interleave their reads. ResourceMaster_disPosition below is
	 * kept beside it as a plain int counter.
	 */
	private static DataInputStream ResourceMaster_dis;
	/**
	 * Declared side by side as per-file int arrays; nothing here ties their lengths together, so
	 * indexing one array by a position taken from another relies on all of them being built to the
	 * same size.
	 */
	private static int[] ResourceMaster_fileHashList;
	private static int[] ResourceMaster_fileOffset;
	private static int[] ResourceMaster_fileLength;
	/**
	 * An array of byte arrays, one row per entry; rows can differ in length, and a row stays null
	 * until it is filled.
	 */
	private static byte[][] ResourceMaster_fileBytes;
	/**
	 * An int, so it can count at most 2,147,483,647 bytes before it overflows to a negative value.
	 */
	private static int ResourceMaster_disPosition;
	/**
	 * Starts at -1, below every valid array index, so using it directly as an index before it is
	 * set throws ArrayIndexOutOfBoundsException.
	 */
	private static int ResourceMaster_currentPak = -1;

	/**
	 * Null until created; as a Hashtable it cannot store a null resource, so a null from get()
	 * always means the key is absent.
	 */
	private static Hashtable ResourceMaster_resourceCache;
	private static int[] ResourceMaster_fileRef;
	/**
	 * Starts false while ResourceMaster_fileRef is still null; the flag and the array have to be
	 * changed together or the flag will describe an array that is not there.
	 */
	private static boolean ResourceMaster_fileRefInit = false;


	//
	// Input Handler
	//

	private static final int InputString_INPUT_KEY_REPEAT_TIME = 600;
	/**
	 * A repeat time of 600 is kept here apart from DeviceConstants_INPUT_KEY_REPEAT_TIME, which is
	 * 1000; changing one leaves the other as it is.
	 */
	private static final int InputString_INPUT_MAX_LENGTH = 9;

	/**
	 * The range from 143 to 151, counted inclusively, is 151 - 143 + 1 = 9 values, the same count
	 * as the nine entries in InputString_MAPPED_KEYS and the value of
	 * InputString_INPUT_MAX_LENGTH.
	 */
	private static final int InputString_MAPPED_STRING_START = 143;
	private static final int InputString_MAPPED_STRING_END = 151;
	/**
	 * Final false, so a branch guarded only by this flag is left out at compile time, while
	 * InputString_toggle_shift below is still a writable field.
	 */
	public static final boolean InputString_USE_SHIFT_KEY = false;
	/**
	 * A static boolean with no initializer, so it starts false.
	 */
	public static boolean InputString_toggle_shift;
	// key codes of the number keys '1' to '9'
	private static final int[] InputString_MAPPED_KEYS = {
		Canvas.KEY_NUM1,
		Canvas.KEY_NUM2,
		Canvas.KEY_NUM3,
		Canvas.KEY_NUM4,
		Canvas.KEY_NUM5,
		Canvas.KEY_NUM6,
		Canvas.KEY_NUM7,
		Canvas.KEY_NUM8,
		Canvas.KEY_NUM9
	};

	/**
	 * The input fields start as null strings or arrays and zero counters, so code reading them
	 * must handle that state until the first input session sets them.
	 */
	private static String InputString_input;
	/**
	 * The char array holds the typed characters; InputString_inputStringLength counts how many are
	 * in use and InputString_inputStringCursor marks the edit position, so the array can be longer
	 * than the text it holds.
	 */
	private static char[] InputString_inputString;
	private static int InputString_inputStringLength;
	private static int InputString_inputStringCursor;
	private static int InputString_inputStringChar;
	/**
	 * The timer and the last key code are kept together so that a repeat press of one key can be
	 * told apart from a press of another key.
	 */
	private static int InputString_inputStringTimer;
	private static int InputString_inputStringLastKey;
	private static String InputString_inputJoyString;

	public static final int InputString_STATE_DEAD = -1;
	public static final int InputString_STATE_ENTER_PROPFILE_NAME = 0;
	/**
	 * Starts at STATE_DEAD (-1); the only other state declared here is STATE_ENTER_PROPFILE_NAME
	 * (0).
	 */
	public static int InputString_state = InputString_STATE_DEAD;
	
    /**
     * Holds 27 characters, indices 0 to 26: ten letters, then nine, then seven in keyboard row
     * order, and an underscore at index 26; charAt with an index outside that range throws
     * StringIndexOutOfBoundsException.
     */
    public static final String InputString_qwerty = "qwertyuiopasdfghjklzxcvbnm_"; 
	/**
	 * Null until images are assigned; it holds DeviceImage objects, not key codes.
	 */
	private static DeviceImage[] InputString_touchScreenButtons;
	/**
	 * These two flags have no access modifier, so any class in the same package can read and write
	 * them directly; both start false.
	 */
	static boolean InputString_inputEmpty = false;
	static boolean InputString_inputChanged = false;


	/**
	 * GENERIC is -1 and every other device id is positive, so a check for -1 separates the generic
	 * case from any listed device.
	 */
	public static final int DeviceList_GENERIC = -1;
	/**
	 * Ids are grouped by tens with gaps between the groups; no two ids share a value, so all of
	 * them can be case labels in one switch.
	 */
	public static final int DeviceList_ALCATEL_OT565 = 1;
	public static final int DeviceList_AMOI_9201 = 10;

	public static final int DeviceList_BENQ_S82 = 20;
	public static final int DeviceList_BENQ_SIEMENS_EF61 = 21;

	public static final int DeviceList_BLACKBERRY_8100 = 30;

	public static final int DeviceList_LG_8110 = 40;
	public static final int DeviceList_LG_8550 = 41;
	public static final int DeviceList_LG_C1100 = 42;
	public static final int DeviceList_LG_C3310 = 43;
	public static final int DeviceList_LG_KG800 = 44;
	public static final int DeviceList_LG_KG810 = 45;
	public static final int DeviceList_LG_F2400 = 46;
	public static final int DeviceList_LG_KU990 = 47;
	public static final int DeviceList_LG_KP202 = 48;

	public static final int DeviceList_MDA_VARIO = 60;
	/**
	 * At 61 this id sits in the block that starts at 60, not in the block that runs from 40 to 48,
	 * so its value does not follow its group.
	 */
	public static final int DeviceList_LG_F700 = 61;

	public static final int DeviceList_MOTO_C390 = 70;
	public static final int DeviceList_MOTO_E770V = 71;
	public static final int DeviceList_MOTO_L6 = 72;
	public static final int DeviceList_MOTO_SILVR_L7 = 73;
	public static final int DeviceList_MOTO_V525 = 74;
	public static final int DeviceList_MOTO_V980 = 75;
	public static final int DeviceList_MOTO_E1000 = 76;
	public static final int DeviceList_MOTO_V8 = 77;
	public static final int DeviceList_MOTO_V180 = 78;
	public static final int DeviceList_MOTO_V9 = 79;

	public static final int DeviceList_NEC_228 = 90;
    
    /**
     * At 100 this id comes just before the block that starts at 101, and its name has no group
     * prefix.
     */
    public static final int DeviceList_N90 = 100;

	public static final int DeviceList_NOKIA_6060 = 101;
	public static final int DeviceList_NOKIA_6230i = 102;
	public static final int DeviceList_NOKIA_6630 = 103;
	public static final int DeviceList_NOKIA_S30C = 104;
	public static final int DeviceList_NOKIA_S40V1 = 105;
	public static final int DeviceList_NOKIA_S40V2 = 106;
	public static final int DeviceList_NOKIA_S45 = 107;
	public static final int DeviceList_NOKIA_S60 = 108;
	public static final int DeviceList_NOKIA_N95 = 109;
	public static final int DeviceList_NOKIA_N80 = 110;
	public static final int DeviceList_NOKIA_E61 = 111;
	public static final int DeviceList_NOKIA_6680 = 112;
	public static final int DeviceList_NOKIA_N73 = 113;
	public static final int DeviceList_NOKIA_N93 = 114;
	public static final int DeviceList_NOKIA_E61i = 115;
	public static final int DeviceList_NOKIA_S60v1 = 116;
	public static final int DeviceList_NOKIA_N77 = 117;

    public static final int DeviceList_o2_x2 = 130;
    public static final int DeviceList_o2_x3 = 131;
    public static final int DeviceList_o2_ice = 132;

	public static final int DeviceList_PANASONIC_VS3 = 150;
	public static final int DeviceList_PANASONIC_X400 = 151;
	public static final int DeviceList_PANASONIC_X60 = 152;

	public static final int DeviceList_SAGEM_400X = 170;
	public static final int DeviceList_SAGEM_MYC52 = 171;
	public static final int DeviceList_SAGEM_MYV65 = 172;
	public static final int DeviceList_SAGEM_MYV76 = 173;
	public static final int DeviceList_SAGEM_MYZ5 = 174;
    public static final int DeviceList_SAGEM_MYX600 = 175;

	public static final int DeviceList_SAMSUNG_C100 = 190;
	public static final int DeviceList_SAMSUNG_C110 = 191;
	public static final int DeviceList_SAMSUNG_D500 = 192;
	public static final int DeviceList_SAMSUNG_D600 = 193;

	public static final int DeviceList_SAMSUNG_D800 = 194;
	public static final int DeviceList_SAMSUNG_E350 = 195;
	
	public static final int DeviceList_SAMSUNG_X450 = 196;
	public static final int DeviceList_SAMSUNG_X660 = 197;
	public static final int DeviceList_SAMSUNG_X820 = 198;
	
	public static final int DeviceList_SAMSUNG_Z105 = 199;
	public static final int DeviceList_SAMSUNG_Z230 = 200;
	public static final int DeviceList_SAMSUNG_Z300 = 201;

	/**
	 * The value 202 is skipped, so this entry is 203 and the ids here are not contiguous.
	 */
	public static final int DeviceList_SAMSUNG_z500 = 203;
	public static final int DeviceList_SAMSUNG_Z600 = 204;
	public static final int DeviceList_SAMSUNG_ZV10 = 205;

	public static final int DeviceList_SAMSUNG_E700 = 206;
	public static final int DeviceList_SAMSUNG_M300 = 207;
	public static final int DeviceList_SAMSUNG_X510 = 208;

	public static final int DeviceList_SANYO_S750 = 220;
	/**
	 * Ids 221 to 223 follow the entry at 220 in the same block of twenties.
	 */
	public static final int DeviceList_SAMSUNG_i640 = 221;
	public static final int DeviceList_SAMSUNG_F700 = 222;
	public static final int DeviceList_SAMSUNG_E720 = 223;

	public static final int DeviceList_SHARP_GX20 = 240;
	public static final int DeviceList_SHARP_GX10 = 241;
	public static final int DeviceList_SHARP_GX30 = 242;
	public static final int DeviceList_SHARP_902 = 243;

	public static final int DeviceList_SIEMENS_CF75 = 260;
	public static final int DeviceList_SIEMENS_CL75 = 261;
	public static final int DeviceList_SIEMENS_S55 = 262;
	public static final int DeviceList_SIEMENS_SXG75 = 263;

	public static final int DeviceList_SONY_K600 = 290;
	public static final int DeviceList_SONY_K700 = 291;
	public static final int DeviceList_SONY_W550i = 292;
	public static final int DeviceList_SONY_K800 = 293;
	public static final int DeviceList_SONY_K500 = 294;
	public static final int DeviceList_SONY_K300 = 295;
	public static final int DeviceList_SONY_S700 = 296;
	public static final int DeviceList_SONY_P990 = 297;
	public static final int DeviceList_SONY_M600 = 298;
	public static final int DeviceList_SONY_Z310 = 299;

	/**
	 * The last three ids, 320, 330 and 340, each sit alone in their own block of ten.
	 */
	public static final int DeviceList_X400 = 320;

	public static final int DeviceList_HTC_P4550 = 330;

	public static final int DeviceList_TOSHIBA_TS921 = 340;

/**
 * These four feature flags are final true, so code guarded by them is compiled in; setting one to
 * false lets the compiler leave out a branch guarded only by that flag.
 */
public static final boolean DeviceConstants_DEMO_MODE = true;
public static final boolean DeviceConstants_LANGUAGE_SELECT = true;
public static final boolean DeviceConstants_ONLINE_SCORES = true;
public static final boolean DeviceConstants_UPSELL = true;

/**
 * Both flags here are final false, the opposite of the four above, so a branch that tests only one
 * of them is left out of the build.
 */
public static final boolean DeviceConstants_MINIMAL_DEMO_OVER_SCREEN = false;

public static final boolean DeviceConstants_SAMSUNG_TnP = false;

/**
 * An offset of 8 in the same int units as the screen coordinates it is added to.
 */
public static final int DeviceConstants_SPLASH_PRESS_ANY_KEY_TEXTS_Y_OFFSET = 8;
/**
 * The two timing values are 50 and 0; with a minimum of 0, any lower bound applied through
 * MINIMUM_SLEEP allows no wait at all.
 */
public static final int DeviceConstants_REFRESH_DELAY = 50;
public static final int DeviceConstants_MINIMUM_SLEEP = 0;

/**
 * 5 equals Thread.NORM_PRIORITY in the standard Thread API, whose valid range is 1 to 10; a value
 * outside that range makes setPriority throw IllegalArgumentException.
 */
public static final int DeviceConstants_THREAD_PRIORITY = 5;

public static final boolean DeviceConstants_FAKE_SERVICE_REPAINTS = true;

/**
 * 1000 here, against 600 in InputString_INPUT_KEY_REPEAT_TIME, so the two repeat times are set on
 * their own.
 */
public static final int DeviceConstants_INPUT_KEY_REPEAT_TIME = 1000;
/**
 * With STANDARD_NUMPAD true and ONLY_TOUCHPAD false, these two flags select keypad input and leave
 * touch-only input off in this build.
 */
public static final boolean DeviceConstants_INPUT_STANDARD_NUMPAD = true;
public static final boolean DeviceConstants_INPUT_ONLY_TOUCHPAD = false;

/**
 * Both output flags are final true, so sound and vibration branches guarded by them are compiled
 * in.
 */
public static final boolean DeviceConstants_SUPPORTS_SOUND = true;
public static final boolean DeviceConstants_SUPPORTS_VIBRATION = true;


/**
 * The alternate RMS method is on and short RMS names are off; the two flags are separate, so each
 * can be changed without the other.
 */
public static final boolean DeviceConstants_USE_ALTERNATE_RMS_METHOD = true;
public static final boolean DeviceConstants_USE_SHORT_RMS_NAMES = false;

/**
 * Final false, so code guarded only by this flag is left out at compile time, even though the
 * class implements CommandListener.
 */
public static final boolean DeviceConstants_USE_COMMANDS = false;
}
