/*
 * Runs the quiz game through a per-frame state machine in update(), keyed by the static state
 * byte, with a matching paint() and onAction(), which handles every menu and dialog the
 * engine opens. A question comes from a per-level binary file or a loaded pack through
 * loadQuestion. Its texts show in MenuItem lozenges, and their show and hide animations gate
 * each next step. The player answers with lifelines, an optional final-answer prompt and a timed
 * reveal, then gets a cheque or money-tree sequence at milestone levels, or drops back to the last
 * milestone. Level 15 is a separate round in which the four answers must be put in order.
 * Progress, settings, high scores and per-profile statistics go to record stores along the way,
 * and init() has to run before load() because setup measures sprites that init loads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Implements CommandListener only for okCommand; every dialog outcome reaches the engine through
 * onAction instead, and the public fields are read directly by the dialogs and the canvas.
 */
public final class GameEngine extends GameScreen implements ColorTable, CommandListener {
   /**
    * Four answer lozenges stacked top to bottom. Label i is selection index i + 5, and a null text
    * marks an answer removed by lifeline 1, which highlight and currentAnswer then skip.
    */
   public MenuItem[] answerLabels = new MenuItem[4];
   public MenuItem questionLabel;
   public MenuItem longQuestionLabel;
   public MenuItem moneyTreeLabel;
   public MenuItem mapPromptLabel;
   public MenuItem bonusLabel;
   /**
    * Holds only longQuestionLabel. It becomes activeLabels when the question wraps past questionLabel's
    * line limit and has to be shown on its own before the answers.
    */
   public MenuItem[] questionOnlyLabels;
   /**
    * Answer labels 0-3 followed by questionLabel at index 4. paint relies on this order because it
    * draws index 4 in every state, including the ordering check.
    */
   public MenuItem[] fullQuestionLabels;
   /**
    * Index 0 shows the prize text for the level and index 1 the score. layoutMoney positions both,
    * and paint draws captions above them from their positions.
    */
   public MenuItem[] moneyLabels;
   /**
    * The label set that update animates and paint draws. It is swapped between fullQuestionLabels,
    * questionOnlyLabels and moneyLabels, and it starts empty so nothing is drawn or animated
    * before the first question.
    */
   public MenuItem[] activeLabels = new MenuItem[0];
   public Sprite yesButton;
   public Sprite noButton;
   public Sprite yesButtonFocused;
   public Sprite ellipseSprite;
   public Sprite timerSprite;
   public Sprite[] lifelines;
   public ImageFrame background;
   public ImageFrame barImage;
   public ImageFrame[] barFrames;
   public ImageFrame barFill;
   public ImageFrame barShadow;
   public ImageFrame mapImage;
   public ImageFrame mapMarker;
   public ImageFrame mapTile;
   public Sprite confirmSprite;
   public Sprite backSprite;
   public Sprite menuSprite;
   public Sprite labelPanel;
   /**
    * Focus index in the encoding described at highlight. It starts on the first answer and is set
    * to -1 on a timeout so that no answer can match correctIndex + 5.
    */
   public int selectedIndex = 5;
   /**
    * Raised in the frame the phone dialog is opened, and cleared at the top of every update and
    * when the call actually starts.
    */
   public static boolean phoneCallActive = false;
   /**
    * 0 makes the fourth lifeline swap the question and keeps it locked below skipUnlockLevel; 1
    * makes it open the friend map, which ends in a phone call.
    */
   public byte lifelineStyle;
   public boolean showLifelines;
   /**
    * True while a call was started from the map lifeline, so finishing that call greys lifeline 3
    * instead of lifeline 2.
    */
   public boolean mapLifelineActive;
   /**
    * Level at which the style-0 fourth lifeline unlocks. Before it the icon shows frame 3, and
    * highlight refuses it while answering.
    */
   public int skipUnlockLevel;
   /**
    * Game state shared by the whole class. Its values are the cases handled in update, for example
    * 2 answering, 3 reveal, 4 money tree, 7 poll, 13 cheque, 14 ordering check and 17 win
    * animation.
    */
   public static byte state;
   public static boolean softkeysVisible = true;
   public QuestionData questionData;
   /**
    * Frames left before state 3 moves on to its next reveal phase.
    */
   public int revealTimer;
   /**
    * Sub-step counter reused by states 3, 4, 6, 7, 14 and 17. Every path into one of those states
    * sets it first, because a stale value would skip steps.
    */
   public int phase;
   /**
    * Frame countdown for the phone call phases in state 6.
    */
   public int phoneTimer;
   /**
    * Frame countdown used by the money display in state 8 and by the cheque stages in state 13.
    */
   public int stageTimer;
   /**
    * Frame countdown for the result hold in state 10 and the start delay of the win animation in
    * state 17.
    */
   public int holdTimer;
   /**
    * Frames the money tree waits in phase 0 before scrolling is allowed.
    */
   public int treeDelay;
   /**
    * Top level. prizeTexts holds maxLevel + 1 entries, so any level from 0 up to maxLevel can
    * index it directly, including level + 1 while level is below the top.
    */
   public static int maxLevel = 15;
   public static String[] prizeTexts = new String[maxLevel + 1];
   /**
    * Full pixel height of the money tree, computed once in setupGame from the row height and the
    * lifeline strip.
    */
   public int moneyTreeHeight;
   /**
    * Vertical scroll offset of the money tree. It stays between a negative bottom limit and 0.
    */
   public int moneyTreeY;
   /**
    * Set once in setupGame when the tree is at least as tall as the screen. It enables the scroll
    * keys, the starting scroll position and the arrows.
    */
   public boolean moneyTreeScrolls = false;
   public static int level = 0;
   /**
    * Focused button of a yes/no prompt. 0 means the first (yes) button, which commits; 1 means the
    * second. Both the final-answer prompt and the map prompt open on 1.
    */
   public int confirmChoice;
   /**
    * Audience poll percentages. pollTargets are the final values and always add to 100; pollValues
    * grow toward them while the framed chart animates.
    */
   public int[] pollTargets = new int[4];
   public int[] pollValues = new int[4];
   /**
    * Letters A-D shown before each answer, rebuilt per question; the poll chart labels its bars
    * with them.
    */
   public String[] answerLetters = new String[4];
   /**
    * General frame countdown used by states 7 and 9 and by phase 3 of the win animation.
    */
   public int delay;
   public boolean pollVisible;
   public boolean resultVisible;
   public boolean moneyTreeVisible;
   public boolean moneyLabelsVisible;
   public boolean gameFinished;
   public int pauseDepth;
   public boolean confirmVisible;
   public boolean menuVisible;
   /**
    * Milliseconds allowed for the current question: 40000 normally, 10000 in bonus mode or 15000
    * for level 15. timeLeft drops by 50 every frame the clock runs.
    */
   public int timeLimit;
   public int timeLeft;
   public boolean timerStopped;
   /**
    * Running score. safeScore is the part banked at the last milestone level, and it replaces
    * score when an answer is wrong.
    */
   public int score;
   public int safeScore;
   /**
    * True when the question needed more lines than questionLabel shows. It also makes the question
    * itself focusable at index 4.
    */
   public boolean questionLong;
   public static MenuScreen mainMenu;
   public static MenuScreen demoDialog;
   public MenuScreen pauseMenu;
   public MenuScreen profileMenu;
   public MenuScreen helpMenu;
   public MenuScreen helpDialog;
   public MenuScreen settingsMenu;
   public MenuScreen confirmDialog;
   public MenuScreen newGameDialog;
   public MenuScreen restartDialog;
   public MenuScreen continueDialog;
   public MenuScreen soundPrompt;
   public MenuScreen deleteProfileDialog;
   public MenuScreen profileListDialog;
   public MenuScreen languageDialog;
   public MenuScreen highScoreDialog;
   public MenuScreen statsDialog;
   public MenuScreen bonusOfferDialog;
   public MenuScreen retryDialog;
   public MenuScreen languageListDialog;
   public MenuScreen languageChangeDialog;
   public MenuScreen languageWarningDialog;
   public MenuScreen busyDialog;
   public MenuScreen phoneDialog;
   public MenuScreen highScoresMenu;
   public MenuScreen friendMapDialog;
   public MenuScreen bonusCompleteDialog;
   public MenuScreen profileCreatedDialog;
   /**
    * Language chosen in the language dialogs, applied by setLanguage once the change is confirmed.
    */
   public String languageCode = "";
   public int fontHeight;
   /**
    * Vertical offset that centres the lifeline icons against the timer sprite, added to every
    * lifeline row y.
    */
   public int lifelineOffsetY = 0;
   /**
    * When true, paint redraws the background and the full-screen parts. paint clears it at its
    * end, so anything that changes those parts must set it again.
    */
   public boolean repaintAll = true;
   /**
    * 0 until state 11 has done its one-time cleanup, then 1, so the save deletion and the
    * high-score insertion happen once.
    */
   public int gameOverStep;
   /**
    * 3, or 4 when the text table enables the extra lifeline. It sizes the lifelines array.
    */
   public int lifelineCount;
   public Sprite penSprite;
   public Sprite chequeSprite;
   public Sprite chequeNumbers;
   public Sprite sparkSprite;
   /**
    * Screen x the pen must reach before drawNumber paints any cheque digits.
    */
   public int amountStartX;
   /**
    * Size of the text the pen is tracing. The cheque stages overwrite both for the name, then the
    * date, then the amount.
    */
   public int textWidth;
   public int textHeight;
   public String chequeText;
   /**
    * Cheque sequence step: 0 slide in, 1 pen writing, 2 hold, 3 slide out, and 4 the final
    * countdown.
    */
   public int chequeStage;
   /**
    * Falling spark sprites shown with the cheque. The byte arrays hold each spark's speed, and
    * sparkInFront decides whether it draws over the cheque.
    */
   public Sprite[] sparks;
   public byte[] sparkSpeedY;
   public byte[] sparkSpeedX;
   /**
    * Frames since the last spark was added; a new spark appears every third frame.
    */
   public int sparkTimer;
   public int sparkCount;
   /**
    * Frame orders for spark sprites. One row is picked at random for each spark so they do not
    * animate in step.
    */
   public static final byte[][] SPARK_SEQUENCES;
   /**
    * Optional full-screen image for a top-level win. While set it replaces the background.
    */
   public ImageFrame endScreen;
   /**
    * Number of full white frames painted before the end-screen image appears.
    */
   public int flashFrames;
   public boolean[] sparkInFront;
   /**
    * True when chequeText contains characters other than digits and separators, so it is drawn as
    * text rather than with the digit sprite.
    */
   public boolean chequeTextIsWords;
   /**
    * Pen step within cheque stage 1: 0 name, 1 date, 2 travel back to the amount, 3 amount.
    */
   public byte penStage;
   /**
    * Pen speed with 8 fractional bits; 2560 moves 10 pixels per frame and 4096 moves 16.
    */
   public int penSpeed;
   /**
    * Amount taken from penSpeed each frame while it is above 768, so the pen slows toward 3 pixels
    * per frame.
    */
   public static final int PEN_DECEL;
   public int tutorialMode = 0;
   /**
    * Set from the ms-upSell property. Positive values become 2, which opens upsellUrl, and it
    * drops back to 0 when no URL property is given.
    */
   public int upsellMode = 0;
   public String upsellUrl;
   public MenuScreen exitDialog;
   public MenuScreen exitConfirmDialog;
   public int choiceCount;
   /**
    * Level 15 picks. playerOrder holds the label indices in the order chosen. correctOrder[k]
    * holds the label showing the k-th answer from the question file, so the file order is the
    * order the player must match.
    */
   public byte[] playerOrder;
   public byte[] correctOrder;
   /**
    * Answer texts in pick order, used to re-label the lozenges during the check.
    */
   public String[] playerOrderTexts;
   /**
    * Frame countdown between the phases of the ordering check in state 14.
    */
   public int orderTimer;
   /**
    * Position being checked in state 14, and the label currently being revealed in state 15.
    */
   public int orderIndex;
   /**
    * Frames counted during the last quarter of the clock to space the vibration pulses.
    */
   public int warningTicks;
   public MenuScreen orderResultDialog;
   public MenuItem orderHintLabel;
   public MenuScreen resetScoresDialog;
   public MenuScreen exitGameDialog;
   public MenuScreen quitDialog;
   public MenuScreen walkAwayDialog;
   /**
    * Makes the question music start only once per question, on the frame the labels first finish
    * showing.
    */
   public boolean musicStarted = false;
   /**
    * Selects how the profile list dialog reacts to a choice; -1 is the plain profile selection.
    */
   public int profileMode = -1;
   /**
    * A random order of the values 0-7, rebuilt each game by shuffleFriends. It maps a friend slot
    * to the text and portrait used for that friend.
    */
   public byte[] friendOrder;
   /**
    * Set by walkAway so the game-over step returns to the main menu instead of offering a retry.
    */
   public boolean walkedAway;
   /**
    * In bonus mode rounds start at bonusStartLevel with every lifeline already used and a
    * 10-second clock. bonusEnabled comes from the text table and allows the bonus offer after a
    * win.
    */
   public static boolean bonusMode;
   public static boolean bonusEnabled;
   /**
    * Number of bonus questions answered so far; bonusRounds correct answers complete the bonus
    * game.
    */
   public int bonusRound;
   public static int bonusStartLevel;
   public static int bonusRounds;
   /**
    * 0 draws the current money-tree row with the moneyTreeLabel lozenge and glow; 1 uses a filled bar
    * and 10-pixel rows. Chosen from text 12.
    */
   public byte moneyTreeStyle;
   public static byte iconStyle;
   public static byte timerStyle;
   public static byte backgroundStyle;
   /**
    * Records whether the settings menu was opened from the pause menu, which decides what leaving
    * it does to the music and softkeys.
    */
   public boolean settingsFromPause = false;
   /**
    * Set when the top level is won. It changes the music choice and the routing after the score
    * table.
    */
   public boolean wonGame = false;
   /**
    * Digit sequence that onKey matches one key at a time while an ordinary question is being
    * answered.
    */
   public static final byte[] CHEAT_CODE;
   public int cheatKeyIndex;
   /**
    * Once set, the game skips all statistics, best scores, streaks and high-score entries.
    */
   public boolean cheated;
   /**
    * Softkey press feedback. The pressed frame stays up for softkeyDelay frames before update
    * carries out the action.
    */
   public boolean confirmPressed;
   public boolean menuPressed;
   public int softkeyDelay;
   /**
    * Handled everywhere as if the select key had been pressed, and cleared once used.
    */
   private boolean touchSelect = false;
   /**
    * Makes the next update open the pause menu instead of running the game.
    */
   public boolean pauseRequested;
   /**
    * Three entries per friend, read from friendIndex * 3. Only the second and third entries are
    * used, summed, as the percent chance of an unsure answer.
    */
   public static int[] phoneOdds;
   /**
    * Per friend, the percent chance that an unsure answer still names the correct letter.
    */
   public static int[] phoneCorrectOdds;
   public int friendIndex;
   public boolean menuOpen = false;
   /**
    * Prize value of the finished game, stored with a new high score.
    */
   public int lastPrize = 0;
   /**
    * Latched by update once every active label has finished showing or hiding. setLabelsState and
    * startSelect clear both so update waits for the next transition.
    */
   public boolean labelsShown;
   public boolean labelsHidden;
   /**
    * Levels treated as milestones. Reaching one banks the score and plays the cheque. Entry 1 may
    * be -1 to mean no second milestone.
    */
   public static int[] safeLevels;
   /**
    * Set by drawSoftkey. softkeyHeld tells whether the confirm sprite shows its pressed frame on
    * devices without touch.
    */
   public static boolean softkeyDrawn;
   public static boolean softkeyHeld;
   /**
    * Index of the current question in its file, chosen by loadQuestion and written into the save.
    */
   public int questionIndex;
   /**
    * Prize value per level, used only for the statistics and the stored prize.
    */
   public static int[] prizeValues;
   public int friendSelection = 0;
   public boolean showPrizes = false;
   public static int highScoreTables;
   /**
    * Two score tables of ten rows each, indexed [table][rank]. Only table 0 is loaded, updated and
    * stored here.
    */
   public String[][] scoreNames;
   public int[][] scoreValues;
   public int[][] scorePrizes;
   /**
    * The only command commandAction reacts to; it stores the typed name with the current high
    * score.
    */
   private Command okCommand;
   /**
    * Rank the latest score took in table 0.
    */
   public int highScoreIndex;
   /**
    * Name stored at the end of the high-score record; commandAction writes it into the new rank.
    */
   public String lastName;
   /**
    * Table currently shown, 0 or 1; the prize toggle only works for table 0.
    */
   public byte scoreTable;
   public MenuScreen tutorialDialog;
   /**
    * Screen the score table returns to after a tutorial dialog.
    */
   public GameScreen returnScreen;
   public MenuScreen extraDialog;
   public MenuScreen highScoreList;
   public MenuScreen profileNameDialog;
   public static String highScoreStore;
   public static boolean tutorialShown;
   public static boolean tutorialPending;
   public static boolean tutorialSeen;
   /**
    * Page 0-7 of the profile statistics.
    */
   public int statsPage;
   public String statsTitle;
   /**
    * Top three values as text and the profile indices they belong to, best first.
    */
   public String[] statsValues;
   public int[] statsOrder;
   /**
    * Frame counter that makes the statistics rows switch between profile names and values.
    */
   public int statsTick;
   public static boolean bonusStarted;
   /**
    * Screen position of the friend-map marker, recomputed by updateFriendMap.
    */
   public int markerX;
   public int markerY;
   /**
    * Indices into MillionaireCanvas.mapPoints. The marker moves from mapFrom to mapTo and is at rest when
    * they are equal; mapProgress counts 0-100 of the current move.
    */
   private int mapFrom;
   private int mapTo;
   public int mapProgress;
   /**
    * 1 while the yes/no prompt under the map is shown.
    */
   public int mapConfirming;
   /**
    * Particle data in groups of six ints, laid out as described at emitParticles; an x of -1 marks
    * a free slot.
    */
   private int[] particles;
   /**
    * One falling label per prize level for the win animation, with each label's target y and
    * whether it has already landed.
    */
   public MenuItem[] finalLabels;
   public int finalCount;
   public int[] finalTargetY;
   public boolean[] finalLanded;
   /**
    * Fall speed with 8 fractional bits, raised by FALL_ACCEL each frame up to 6912, which is 27
    * pixels.
    */
   public int fallSpeed;
   /**
    * Alpha of the white fade over the win animation, from 245 down to 0.
    */
   public int fadeAlpha;
   public static final int FALL_ACCEL;
   /**
    * Glow sprites drawn at both ends of the highlighted lozenge; GLOW_SEQUENCES gives each its
    * frame order.
    */
   public Sprite glowLeft;
   public Sprite glowRight;
   public static final byte[][] GLOW_SEQUENCES;

   static {
      SPARK_SEQUENCES = new byte[][]{{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {3, 2, 1, 0}, {7, 6, 5, 4}, {11, 10, 9, 8}};
      PEN_DECEL = MillionaireCanvas.ratioFixed(256, 1024);
      bonusStartLevel = 0;
      bonusRounds = 5;
      CHEAT_CODE = new byte[]{1, 2, 3, 7, 8, 9, 0};
      // Friend 0's row is 85, 10, 5, so update gives an unsure answer when a draw below 100 falls
      // under 10 + 5 = 15. The first entry of each row is never read.
      phoneOdds = new int[]{85, 10, 5, 75, 20, 5, 60, 30, 10};
      // Within an unsure answer, friend 0 names the correct letter 10% of the time, friend 1 20%
      // and friend 2 never; otherwise the friend names the question's secondChoice letter.
      phoneCorrectOdds = new int[]{10, 20, 0};
      safeLevels = new int[3];
      softkeyDrawn = false;
      softkeyHeld = false;
      prizeValues = new int[16];
      highScoreTables = 0;
      highScoreStore = "high-score";
      bonusStarted = false;
      // Like PEN_DECEL, computed once through MillionaireCanvas.scale rather than written as a
      // fixed step.
      FALL_ACCEL = MillionaireCanvas.ratioFixed(2304, 512);
      GLOW_SEQUENCES = new byte[][]{{2, 1, 0}, {5, 4, 3}};
   }

   /**
    * okCommand is the command commandAction listens for; lastName starts empty until
    * loadHighScores reads the stored one.
    */
   public GameEngine(MillionaireCanvas canvas) {
      super(canvas);
      okCommand = new Command(" ", 4, 1);
      lastName = "";
   }

   /**
    * Text 9 picks the background art ("0", "1", anything else the classic art) and backgroundStyle
    * records the choice. The image loads only while background is null; without a text table the
    * classic art is used. MenuScreen.engine is pointed at this engine on every call.
    */
   public final void loadBackground() throws Exception {
      if (MillionaireCanvas.texts != null && background == null) {
         if (MillionaireCanvas.texts[9].equals("0")) {
            background = new ImageFrame("bg.png");
            backgroundStyle = 0;
         } else if (MillionaireCanvas.texts[9].equals("1")) {
            background = new ImageFrame("int_BG.png");
            backgroundStyle = 1;
         } else {
            background = new ImageFrame("CLASSIC_bg.png");
            backgroundStyle = 2;
         }
      } else if (MillionaireCanvas.texts == null) {
         background = new ImageFrame("CLASSIC_bg.png");
         backgroundStyle = 2;
      }
      MenuScreen.engine = this;
   }

   /**
    * Runs its body once per process, guarded by MenuItem.spriteSheet. It sets up the shared font, the
    * softkey sprites and the sprites MenuScreen draws, all of which later layout code measures.
    */
   public final void loadCommonSprites() throws Exception {
      if (MenuItem.spriteSheet == null) {
         MenuItem.loadAssets();
         fontHeight = MenuItem.spriteSheet.getHeight();
         labelPanel = new Sprite("label_panel");
         menuSprite = new Sprite("menu");
         confirmSprite = new Sprite("confirm");
         backSprite = new Sprite("back");
         ellipseSprite = new Sprite("ellipse");
         // Dialogs draw the same ellipse and their own copies of the confirm and back sprites, so
         // their frames change independently of the game's softkeys.
         MenuItem.iconSet = ellipseSprite;
         MenuScreen.selectKeySprite = new Sprite(confirmSprite);
         MenuScreen.backKeySprite = new Sprite(backSprite);
      }
   }

   /**
    * Builds the three-row settings list. Row i is bound to GameCanvasScreen.settingFlags[i], which
    * onAction toggles and which init and the back action keep as bit i of the settings
    * record.
    */
   private void buildSettingsMenu() {
      Vector settingsList = new Vector();
      settingsList.addElement(MillionaireCanvas.texts[30]);
      settingsList.addElement(MillionaireCanvas.texts[32]);
      settingsList.addElement(MillionaireCanvas.texts[33]);
      String[] settingNamesArray = new String[settingsList.size()];
      for (int i = 0; i < settingsList.size(); i++) {
         settingNamesArray[i] = (String) settingsList.elementAt(i);
      }
      GameCanvasScreen.settingNames = settingNamesArray;
      settingsMenu = new MenuScreen(Main.instance.game);
      // GameCanvasScreen.settingNames is shared, so onAction can look a row name up by the index it
      // receives.
      settingsMenu.createListScreen(MillionaireCanvas.texts[17], null, GameCanvasScreen.settingNames, true, 0, this);
      int settingsCount = GameCanvasScreen.settingNames.length;
      settingsMenu.checkedFlags = new boolean[settingsCount];
      for (int i = 0; i < settingsCount; i++) {
         // The identity checks succeed because the same string references were added above, so
         // every row becomes a check item showing its flag.
         if (GameCanvasScreen.settingNames[i] == MillionaireCanvas.texts[30]
               || GameCanvasScreen.settingNames[i] == MillionaireCanvas.texts[33]
               || GameCanvasScreen.settingNames[i] == MillionaireCanvas.texts[32]) {
            settingsMenu.setItemChecked(i, GameCanvasScreen.settingNames[i], GameCanvasScreen.settingFlags[i]);
            settingsMenu.closesOnSelect[i] = false;
         }
      }
   }

   /**
    * Must run before load(). It loads the high scores, shared sprites, background and the fixed
    * menus, then restores the settings flags before the settings menu is built, so its check marks
    * match the stored values.
    */
   public final void init() throws Exception {
      loadHighScores();
      loadCommonSprites();
      loadBackground();
      mainMenu = new MenuScreen(Main.instance.game);
      demoDialog = new MenuScreen(Main.instance.game);
      soundPrompt = new MenuScreen(Main.instance.game);
      // The sound question offers two choices; onAction turns sound on for the first and
      // builds the main menu once it is confirmed.
      soundPrompt.createListScreen(MillionaireCanvas.texts[127], null,
            new String[]{MillionaireCanvas.texts[132], MillionaireCanvas.texts[133]}, true, 0, this);
      helpMenu = new MenuScreen(Main.instance.game);
      helpMenu.createListScreen(MillionaireCanvas.texts[18], null, new String[]{MillionaireCanvas.texts[26],
            MillionaireCanvas.texts[27], MillionaireCanvas.texts[28], MillionaireCanvas.texts[29]},
            true, 0, this);
      try {
         // The settings record is one byte with flag i in bit i. If it is missing, the exception
         // is dropped and the flags keep their defaults.
         byte[] settings = MillionaireCanvas.readStore("settings");
         for (int i = 0; i < 3; i++) {
            GameCanvasScreen.settingFlags[i] = (settings[0] & 1 << i) != 0;
         }
      } catch (Exception ex) {}
      buildSettingsMenu();
   }

   /**
    * Builds everything a game needs from text-table switches. loadLifelines must follow the
    * lifeline count and style decisions, and layoutButtons needs questionLabel, so the order of
    * these steps matters.
    */
   private void setupGame() throws Exception {
      loadTimer();
      lifelineCount = 3;
      lifelineStyle = 0;
      showLifelines = false;
      skipUnlockLevel = 0;
      // Text 6 set to "1" adds a fourth lifeline; text 7 picks its style, and for style 0 text 8
      // gives the level at which it unlocks.
      if (MillionaireCanvas.texts[6].equals("1")) {
         lifelineCount = 4;
         showLifelines = true;
         switch (Integer.parseInt(MillionaireCanvas.texts[7])) {
            case 0:
               lifelineStyle = 0;
               skipUnlockLevel = Integer.parseInt(MillionaireCanvas.texts[8]);
               break;
            case 1:
               lifelineStyle = 1;
               mapLifelineActive = false;
               break;
            default:
               break;
         }
      }
      loadLifelines();
      // Each prize string is text 53 + level formatted with text 52 as its argument, giving one
      // entry for every level 0-15.
      for (int i = 0; i < prizeTexts.length; i++) {
         prizeTexts[i] = MillionaireCanvas.formatText(53 + i, new String[]{MillionaireCanvas.texts[52]});
      }
      moneyLabels = new MenuItem[2];
      moneyLabels[0] = new MenuItem(null, null, 0, 0, 0, MenuItem.ITEM_TYPE_LINE, 0, this);
      moneyLabels[1] = new MenuItem(null, null, 0, 0, 0, MenuItem.ITEM_TYPE_LINE, 0, this);
      fullQuestionLabels = new MenuItem[5];
      int count = 0;
      // Stacks the four answer rows above the label panel, each fontHeight + 4 tall. Example:
      // screen height 220, panel 20 and font height 12 give 220 - 20 - 64 + 4 - 8 = 132, so the
      // rows start at 132, 148, 164 and 180.
      int answersY = screenHeight - labelPanel.getHeight() - answerLabels.length * (fontHeight + 4) + 4 - 8;
      for (int i = 0; i < 4; i++) {
         answerLabels[i] = new MenuItem(null, null, 0, answersY + (fontHeight + 4) * i, 1, MenuItem.ITEM_TYPE_LINE, 0, this);
         fullQuestionLabels[count] = answerLabels[i];
         count++;
      }
      // The question sits just under the timer and may grow down to 8 pixels above the first
      // answer.
      int questionY = timerSprite.getHeight() + 4 + 1;
      questionLabel = new MenuItem(null, null, 0, questionY, 0, MenuItem.ITEM_TYPE_BOX, answersY - questionY - 8, this);
      fullQuestionLabels[4] = questionLabel;
      // Text 214 set to "1" enables the bonus game, which also needs the round label built below.
      if (MillionaireCanvas.texts[214].equals("1")) {
         bonusEnabled = true;
      }
      if (bonusEnabled) {
         bonusLabel = new MenuItem(null, "", 0, 8, 0, MenuItem.ITEM_TYPE_LINE, 0, this);
         bonusLabel.setState(MenuItem.MENU_SHOW_SMALL_ANIM);
      }
      // The long-question label reaches down to the label panel, since it is shown without the
      // answers.
      longQuestionLabel = new MenuItem(null, null, 0, questionY, 0, MenuItem.ITEM_TYPE_BOX,
            screenHeight - labelPanel.getHeight() - questionY - 2, this);
      longQuestionLabel.setState(MenuItem.MENU_SHOW_SMALL_BEGIN);
      questionOnlyLabels = new MenuItem[1];
      questionOnlyLabels[0] = longQuestionLabel;
      // Centres the lifeline icons on the timer: a 30-pixel timer and 20-pixel icons give 1 + 5 =
      // 6.
      lifelineOffsetY = 1 + (timerSprite.getHeight() - lifelines[0].getHeight()) / 2;
      if (MillionaireCanvas.texts[12].equals("0")) {
         moneyTreeStyle = 0;
      } else {
         moneyTreeStyle = 1;
      }
      if (moneyTreeStyle == 0) {
         moneyTreeLabel = new MenuItem(null, "", 0, questionY, 0, MenuItem.ITEM_TYPE_LINE, 0, this);
         moneyTreeLabel.setState(MenuItem.MENU_SHOW_SMALL_ANIM);
      }
      // Tree height is one row per level plus the lifeline strip at the top. Example for style 1:
      // 10 * 15 - 2 = 148 pixels plus the icon height and offset; if the sum reaches the screen
      // height, the tree scrolls.
      if (moneyTreeStyle == 0) {
         moneyTreeHeight = (moneyTreeLabel.boxHeight + 3) * maxLevel - 2 + lifelines[0].getHeight() + lifelineOffsetY;
      } else {
         moneyTreeHeight = 10 * maxLevel - 2 + lifelines[0].getHeight() + lifelineOffsetY;
      }
      if (moneyTreeHeight >= screenHeight) {
         moneyTreeScrolls = true;
      }
      loadYesNoButtons();
      layoutButtons();
   }

   /**
    * Loads the poll chart art. A missing bar image is tolerated here, while the other three loads
    * throw to the caller. split(4) yields the four panel corners that paint draws top-left,
    * top-right, bottom-left and bottom-right.
    */
   private void loadBarImages() {
      try {
         barImage = loadBarImage();
      } catch (Exception ex) {}
      barFrames = new ImageFrame(MillionaireCanvas.loadResource(65536)).split(4);
      barFill = new ImageFrame(MillionaireCanvas.loadResource(65543));
      barShadow = new ImageFrame(MillionaireCanvas.loadResource(65541));
   }

   /**
    * Drops the poll art references once the poll closes so the images can be collected.
    */
   private void releaseBarImages() {
      barImage = null;
      barFrames = null;
      barFill = null;
      barShadow = null;
   }

   /**
    * Any failure during setup is swallowed, leaving later fields unset; a garbage collection
    * follows to reclaim memory used while loading.
    */
   public final void load() {
      try {
         setupGame();
      } catch (Exception ex) {}
      System.gc();
   }

   /**
    * Text 11 picks one of three timer sprites. Style 1 later makes every running clock tick
    * repaint the whole screen. Load errors are ignored.
    */
   private void loadTimer() {
      try {
         if (MillionaireCanvas.texts[11].equals("0")) {
            timerSprite = new Sprite("timer");
            timerStyle = 0;
            return;
         }
         if (MillionaireCanvas.texts[11].equals("1")) {
            timerSprite = new Sprite("int_timer");
            timerStyle = 1;
            return;
         }
         if (MillionaireCanvas.texts[11].equals("2")) {
            timerSprite = new Sprite("timer_classic");
            timerStyle = 2;
         }
         return;
      } catch (Exception ex) {
         return;
      }
   }

   /**
    * Loaded only while the map lifeline is open and dropped again by releaseMapImages when the map
    * closes.
    */
   private void loadMapImages() {
      mapImage = new ImageFrame(MillionaireCanvas.loadResource(65618));
      mapTile = new ImageFrame(MillionaireCanvas.loadResource(65642));
      mapMarker = new ImageFrame(MillionaireCanvas.loadResource(65641));
   }

   private void releaseMapImages() {
      mapImage = null;
      mapTile = null;
      mapMarker = null;
   }

   /**
    * Loads the yes/no sprites once. The focused yes button is its own instance so it can sit
    * centred while the pair sits side by side.
    */
   private void loadYesNoButtons() {
      try {
         if (yesButton == null) {
            yesButton = new Sprite("yes");
            yesButtonFocused = new Sprite("yes");
            noButton = new Sprite("no");
         }
         return;
      } catch (Exception ex) {
         return;
      }
   }

   /**
    * Builds the lifeline icons once. The array is sized by lifelineCount; the first three always
    * load, and the fourth comes from the lifeline3 or lifeline4 art depending on lifelineStyle.
    * Text 13 set to "1" selects the _classic variants.
    */
   private void loadLifelines() {
      try {
         if (lifelines != null) {
            return;
         }
         String suffix = "";
         if (MillionaireCanvas.texts[13].equals("1")) {
            suffix = "_classic";
         }
         lifelines = new Sprite[lifelineCount];
         for (int i = 0; i < 3; i++) {
            lifelines[i] = new Sprite("lifeline" + i + suffix);
         }
         mapLifelineActive = false;
         if (!showLifelines) {
            return;
         }
         switch (lifelineStyle) {
            case 0:
               lifelines[3] = new Sprite("lifeline3" + suffix);
               break;
            case 1:
               lifelines[3] = new Sprite("lifeline4" + suffix);
               return;
            default:
               return;
         }
      } catch (Exception ex) {}
   }

   /**
    * Places yes and no 4 pixels either side of the question's centre, on its bottom edge. Example:
    * the question at x 0 with width 176 and a 30-pixel button give midX 88, yes at 54, no at 92
    * and the lone focused yes at 73.
    */
   private void layoutButtons() {
      int buttonY = questionLabel.posY + questionLabel.boxHeight - yesButton.getHeight() - 1;
      int midX = questionLabel.posX + questionLabel.boxWidth / 2;
      yesButton.setPosition(midX - yesButton.getWidth() - 4, buttonY);
      noButton.setPosition(midX + 4, buttonY);
      yesButtonFocused.setPosition(midX - yesButton.getWidth() / 2, buttonY);
   }

   /**
    * Splits the screen height between the two money labels and their caption lines; wideGap leaves
    * extra room above for the heading drawn after a full win. Example without it: height 220, line
    * height 14 and font height 12 give labelsHeight 54, gap 55, first y 70 and second y 70 + 12 +
    * 55 + 14 + 1 = 152.
    */
   private void layoutMoney(boolean wideGap) {
      int labelsHeight = (TextRenderer.getLineHeight(0) + MenuItem.spriteSheet.getHeight() + 1) * 2;
      int gap;
      int firstY;
      if (wideGap) {
         // With wideGap the same numbers give gap (220 - 54 - 14) / 4 = 38 and first y (38 + 14) *
         // 2 + 2 = 106.
         firstY = ((gap = (screenHeight - labelsHeight - TextRenderer.getLineHeight(0)) / 4)
               + TextRenderer.getLineHeight(0)) * 2 + 2;
      } else {
         firstY = (gap = (screenHeight - labelsHeight) / 3) + TextRenderer.getLineHeight(0) + 1;
      }
      moneyLabels[0].setPosition(0, firstY);
      int secondY = firstY + (MenuItem.spriteSheet.getHeight() + gap + TextRenderer.getLineHeight(0) + 1);
      moneyLabels[1].setPosition(0, secondY);
   }

   /**
    * Forces the next paint to redraw everything.
    */
   public final void activate() {
      repaintAll = true;
   }

   /**
    * An interruption outside the main menu queues the pause menu for the next update.
    */
   public final void setActive(boolean interrupted) {
      if (state != 0 && interrupted) {
         pauseRequested = true;
      }
   }

   /**
    * Builds the main and profile menus once the sound question is answered. Which entries appear
    * depends on demo mode, the upsell properties, the high-score tables and networking.
    */
   private void buildMainMenus() throws Exception {
      confirmDialog = null;
      newGameDialog = null;
      restartDialog = null;
      state = 0;
      pauseDepth = 0;
      int i = 0;
      try {
         for (; i < 2; i++) {
            pauseDepth++;
         }
      } catch (Exception ex) {}
      Vector mainItems = new Vector();
      if (MillionaireCanvas.isDemo()) {
         mainItems.addElement(MillionaireCanvas.texts[230]);
         // Text 232 is replaced by its upper-case form before being added, so the later identity
         // check against text 232 in onAction still matches this entry.
         MillionaireCanvas.texts[232] = MillionaireCanvas.texts[232].toUpperCase();
         mainItems.addElement(MillionaireCanvas.texts[232]);
      }
      if (!MillionaireCanvas.isDemo()) {
         mainItems.addElement(MillionaireCanvas.texts[25]);
      }
      String upsell;
      // Any positive ms-upSell value becomes mode 2, which needs ms-upSellUrl; without a URL the
      // upsell entry is left out.
      if ((upsell = MillionaireCanvas.getJadProperty("ms-upSell")) != null) {
         upsellMode = Integer.parseInt(upsell);
         if (upsellMode > 0) {
            upsellMode = 2;
            upsellUrl = MillionaireCanvas.getJadProperty("ms-upSellUrl");
            if (upsellUrl == null) {
               upsellMode = 0;
            }
         }
      }
      if (upsellMode == 1 || upsellMode == 2) {
         mainItems.addElement(MillionaireCanvas.texts[104]);
      }
      mainItems.addElement(MillionaireCanvas.texts[166]);
      mainItems.addElement(MillionaireCanvas.texts[15]);
      if (highScoreTables > 0) {
         mainItems.addElement(MillionaireCanvas.texts[16]);
      }
      mainItems.addElement(MillionaireCanvas.texts[17]);
      mainItems.addElement(MillionaireCanvas.texts[18]);
      mainItems.addElement(MillionaireCanvas.texts[19]);
      mainItems.addElement(MillionaireCanvas.texts[20]);
      String[] itemNames = new String[mainItems.size()];
      for (int k = 0; k < itemNames.length; k++) {
         itemNames[k] = (String) mainItems.elementAt(k);
      }
      int offset;
      if (MillionaireCanvas.isDemo()) {
         offset = 18;
      } else {
         offset = 0;
      }
      mainMenu.createListScreen(null, null, itemNames, true, 0 - offset, this);
      // The upsell entry is found by its first text line and drawn highlighted.
      if (upsellMode == 1 || upsellMode == 2) {
         for (int k = 0; k < mainMenu.items.length; k++) {
            if (mainMenu.items[k].lines[0].equals(MillionaireCanvas.texts[104])) {
               mainMenu.items[k].highlighted = true;
            }
         }
      }
      MillionaireCanvas.setupMainMenu();
      // Demo type 1 prepares the purchase message; type 2 disables the first menu entry instead.
      if (MillionaireCanvas.demoLevel == 1) {
         demoDialog.createTextScreen(MillionaireCanvas.texts[230], MillionaireCanvas.texts[231], this);
      } else if (MillionaireCanvas.demoLevel == 2) {
         mainMenu.closesOnSelect[0] = false;
      }
      Vector profileItems = new Vector();
      profileItems.addElement(MillionaireCanvas.texts[171]);
      profileItems.addElement(MillionaireCanvas.texts[209]);
      // The two extra profile entries appear only when networking is enabled and the host property
      // is present.
      if (MillionaireCanvas.highscoreUpload && MillionaireCanvas.getJadProperty("Glu-Host") != null) {
         profileItems.addElement(MillionaireCanvas.texts[172]);
         profileItems.addElement(MillionaireCanvas.texts[173]);
      }
      profileItems.addElement(MillionaireCanvas.texts[174]);
      String[] profileNames = new String[profileItems.size()];
      for (int k = 0; k < profileNames.length; k++) {
         profileNames[k] = (String) profileItems.elementAt(k);
      }
      profileMenu = new MenuScreen(Main.instance.game);
      profileMenu.createListScreen(MillionaireCanvas.texts[166], null, profileNames, true, 0, this);
      // The profile menu returns to the main menu when backed out of, and both of its softkeys are
      // enabled.
      profileMenu.setBackScreen(mainMenu, GameScreen.current);
      profileMenu.softKeyEnabled[0] = true;
      profileMenu.softKeyEnabled[1] = true;
   }

   // Picks the background music for the current state and level.
   private void updateMusic() {
      // Outside the phone and poll states: from the first milestone level up (but not at level 15)
      // track 2 plays only in states 1, 2, 5 and 9 before a win; below it, or at level 15, track 1
      // plays, or track 8 after a win.
      if (state != 6 && state != 7) {
         if (level >= safeLevels[0] && level != 15) {
            if ((state == 1 || state == 2 || state == 5 || state == 9) && level <= maxLevel && !wonGame) {
               GameCanvasScreen.soundAction(3, 2);
            }
            return;
         }
         if (!wonGame) {
            GameCanvasScreen.soundAction(3, 1);
            return;
         }
         GameCanvasScreen.soundAction(3, 8);
         return;
      }
      // During the phone call track 1 returns once the friend has answered (phase 2); in every
      // other phone or poll moment track 7 plays.
      if (state == 6 && phase == 2) {
         GameCanvasScreen.soundAction(3, 1);
         return;
      }
      GameCanvasScreen.soundAction(3, 7);
   }

   /**
    * Prepares the question for newLevel, or the bonus round's level. It frees the previous cheque
    * and spark sprites, sets the time limit, updates the fourth lifeline's lock, loads and lays
    * out the texts, picks the question-only or full view, starts the reveal and saves progress.
    */
   private void startQuestion(int newLevel, int index) throws Exception {
      endScreen = null;
      chequeSprite = null;
      chequeNumbers = null;
      sparks = null;
      sparkInFront = null;
      sparkSprite = null;
      penSprite = null;
      sparkSpeedX = null;
      sparkSpeedY = null;
      sparkCount = 0;
      musicStarted = false;
      timeLimit = 40000;
      level = newLevel;
      // Before skipUnlockLevel the unused style-0 fourth lifeline shows locked frame 3; exactly at
      // that level it returns to frame 0. A used lifeline (frame 2) is left alone.
      if (showLifelines && level < skipUnlockLevel && lifelineStyle == 0 && lifelines[3].frameIndex != 2) {
         lifelines[3].setFrame(3);
      } else if (showLifelines && level == skipUnlockLevel && lifelineStyle == 0 && lifelines[3].frameIndex != 2) {
         lifelines[3].setFrame(0);
      }
      // Bonus rounds ignore the passed level and use bonusStartLevel + bonusRound; the label shows
      // the round counting from 1.
      if (bonusMode) {
         timeLimit = 10000;
         bonusLabel.setText(null, MillionaireCanvas.texts[218] + " " + (bonusRound + 1), 0);
         level = bonusStartLevel + bonusRound;
         newLevel = level;
      }
      questionData = loadQuestion(level, index);
      // Level 15 is the ordering round: answers are shuffled onto the labels and correctOrder
      // remembers where each file answer went.
      if (newLevel == 15) {
         timeLimit = 15000;
         playerOrder = new byte[answerLabels.length];
         correctOrder = new byte[answerLabels.length];
         playerOrderTexts = new String[answerLabels.length];
         choiceCount = 0;
         boolean[] used = new boolean[4];
         for (int i = 0; i < 4; i++) {
            StringBuffer letter = new StringBuffer();
            letter.append((char) (65 + i));
            answerLetters[i] = letter.toString();
            // pick counts how many unused answers to skip before taking one. Example: for label A
            // a pick of 2 takes answer 2, so correctOrder[2] = 0; for label B a pick of 2 among
            // answers 0, 1 and 3 takes answer 3.
            int pick = MillionaireCanvas.randomBelow(4 - i);
            int slot;
            for (slot = 0; slot < 4; slot++) {
               if (!used[slot]) {
                  if (pick <= 0) {
                     break;
                  }
                  pick--;
               }
            }
            answerLabels[i].setText(answerLetters[i], questionData.answers[slot], 0);
            used[slot] = true;
            correctOrder[slot] = (byte) i;
         }
         // The hint label above the question is built once and then reused for later ordering
         // rounds.
         if (orderHintLabel == null) {
            orderHintLabel = new MenuItem(null, MillionaireCanvas.texts[96], 0, 0, 0, MenuItem.ITEM_TYPE_LINE, 0, this);
            orderHintLabel.setPosition(0, (questionLabel.posY - orderHintLabel.boxHeight) / 2);
            orderHintLabel.setState(MenuItem.MENU_SHOW_SMALL_ANIM);
         }
      } else {
         // Other levels keep the file order. On the test profile the correct answer's letter
         // becomes X, except in bonus mode.
         orderHintLabel = null;
         for (int i = 0; i < 4; i++) {
            StringBuffer letter = new StringBuffer();
            letter.append((char) (65 + i));
            answerLetters[i] = letter.toString();
            answerLabels[i].setText(answerLetters[i], questionData.answers[i], 0);
            if (SaveSlots.isCheatSlot() && i == questionData.correctIndex && !bonusMode) {
               answerLabels[i].setText("X", questionData.answers[i], 0);
            }
         }
      }
      timeLeft = timeLimit;
      questionLabel.setText(null, questionData.question, 0);
      longQuestionLabel.setText(null, questionData.question, 0);
      // A question too long for questionLabel is first shown alone in the taller longQuestionLabel (state
      // 1); otherwise question and answers show together (state 2).
      if (questionLabel.lines.length > questionLabel.linesPerPage) {
         questionLong = true;
         activeLabels = questionOnlyLabels;
         state = 1;
         confirmVisible = true;
      } else {
         questionLong = false;
         activeLabels = this.fullQuestionLabels;
         state = 2;
      }
      selectedIndex = currentAnswer();
      // Level 15 shows all labels at once. Other levels go through startSelect, which switches to
      // state 15 to bring the answers in one at a time before state 2 resumes.
      if (newLevel == 15) {
         setLabelsState(MenuItem.MENU_SHOW_SMALL_BEGIN);
      } else {
         startSelect();
      }
      timerStopped = false;
      // Saving on every question lets a resumed game continue from this level.
      saveProgress();
   }

   /**
    * Writes level, question index, a lifeline bitmask, score, banked score and pack key to a
    * record named from text 102, "save" and the player name, the layout loadSavedGame reads back.
    * Demo play saves only below the first milestone level, and any storage error skips the save.
    */
   private void saveProgress() {
      if (!MillionaireCanvas.isDemo() || level < safeLevels[0]) {
         try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream dataOutput;
            (dataOutput = new DataOutputStream(bytes)).writeByte(level);
            dataOutput.writeByte(questionIndex);
            // Bit i is set while lifeline i shows frame 0, the unused frame.
            byte lifelineBits = 0;
            for (int i = 0; i < lifelines.length; i++) {
               if (lifelines[i].frameIndex == 0) {
                  lifelineBits |= 1 << i;
               }
            }
            dataOutput.writeByte(lifelineBits);
            dataOutput.writeInt(score);
            dataOutput.writeInt(safeScore);
            dataOutput.writeUTF(MillionaireCanvas.playedQpack);
            MillionaireCanvas.writeStore(MillionaireCanvas.texts[102] + "save" + SaveSlots.getCurrentSlotName(),
                  bytes.toByteArray());
            dataOutput.close();
            MillionaireCanvas.saveGame(0);
            return;
         } catch (Exception ex) {
            return;
         }
      }
   }

   // True when the text holds characters other than digits and separators.
   private static boolean hasNonDigits(String str) {
      // An empty string returns false, the same answer as for a plain number.
      for (int i = 0; i < str.length(); i++) {
         char c;
         if (((c = str.charAt(i)) < '0' || c > '9') && c != ',' && c != ' ' && c != '.') {
            return true;
         }
      }
      return false;
   }

   /**
    * Paints the amount with the cheque digit sprite, using frame = character - '0'. Characters
    * outside the frame range use the last frame, commas the one before it, spaces leave a gap, and
    * every character advances by one glyph width. Nothing is painted until the pen reaches
    * amountStartX. Example: "1,000" paints frames 1, count - 2, 0, 0, 0.
    */
   private void drawNumber(Graphics g, String str, int x, int y) {
      for (int i = 0; i < str.length(); i++) {
         int glyph;
         if ((glyph = str.charAt(i) - 48) >= chequeNumbers.getFrameCount() || glyph < 0) {
            glyph = chequeNumbers.getFrameCount() - 1;
         }
         if (str.charAt(i) != ' ') {
            if (str.charAt(i) == ',') {
               glyph = chequeNumbers.getFrameCount() - 2;
            }
            if (penSprite.offsetX >= amountStartX) {
               chequeNumbers.paintFrame(g, glyph, x, y);
            }
         }
         x += chequeNumbers.getWidth();
      }
   }

   /**
    * Key callback. While answering, it gives immediate pressed feedback for the confirm (16 or 64)
    * and menu (128) softkeys and leaves update to act on them after softkeyDelay frames; it also
    * matches digits against CHEAT_CODE.
    */
   public final void onKey(int keyCode, int action) {
      if (state == 2 && softkeyDelay <= 0) {
         if (action != 16 && action != 64) {
            if (action == 128 && menuVisible && !menuOpen) {
               MillionaireCanvas.clearInput();
               menuSprite.setFrame(1);
               menuPressed = true;
               softkeyDelay = 4;
            }
         } else {
            MillionaireCanvas.clearInput();
            confirmSprite.setFrame(1);
            confirmPressed = true;
            softkeyDelay = 4;
         }
      }
      // keyCode - KEY_NUM0 turns a number key's code into its digit; any mismatch restarts the
      // sequence from the first entry.
      if (state == 2 && level != 15) {
         if (keyCode - Canvas.KEY_NUM0 != CHEAT_CODE[cheatKeyIndex]) {
            cheatKeyIndex = 0;
            return;
         }
         cheatKeyIndex++;
         // A complete match moves the focus to the correct answer and flags the game so its
         // results are not recorded.
         if (cheatKeyIndex >= CHEAT_CODE.length) {
            cheatKeyIndex = 0;
            highlight(selectedIndex, false);
            selectedIndex = questionData.correctIndex + 5;
            highlight(selectedIndex, true);
            MillionaireCanvas.consumeKey(16);
            cheated = true;
         }
      }
   }

   /**
    * Moves focus forward through indices 0-8, wrapping 8 to 0, until highlight accepts one. If it
    * comes back round to the start, the original index stays selected but unhighlighted.
    */
   private void moveSelectionDown() {
      int oldIndex = this.selectedIndex;
      highlight(this.selectedIndex, false);
      do {
         this.selectedIndex++;
         if (this.selectedIndex > 8) {
            this.selectedIndex = 0;
         }
      } while (this.selectedIndex != oldIndex && !highlight(this.selectedIndex, true));
   }

   public final void showSoundPrompt() {
      MillionaireCanvas.setScreen(soundPrompt);
   }

   /**
    * Per-frame game logic. It runs the deferred softkey actions, then either opens the pause menu
    * or advances the current state, and finally steps the active labels and reacts on the frame
    * their show or hide animation completes.
    */
   public final void update() throws Exception {
      // During the ordering check paint decides softkey visibility itself.
      if (state != 14) {
         softkeysVisible = true;
      }
      phoneCallActive = false;
      // State 0 keeps the main menu on screen with its music; nothing else runs.
      if (state == 0) {
         if (background == null) {
            loadBackground();
         }
         MillionaireCanvas.setScreen(mainMenu);
         GameCanvasScreen.soundAction(3, 0);
         return;
      }
      // After the 4-frame feedback delay, confirm injects select bit 0x10 into keyFlags so the
      // state code below sees a select press this frame, and menu raises pauseRequested.
      if (confirmPressed && --softkeyDelay <= 0) {
         confirmSprite.setFrame(0);
         MillionaireCanvas.keysPressed |= 0x10;
         confirmPressed = false;
      }
      if (menuPressed && --softkeyDelay <= 0) {
         menuSprite.setFrame(0);
         pauseRequested = true;
         menuPressed = false;
      }
      if (!MillionaireCanvas.consumeKey(128) && !pauseRequested) {
         // State 15 reveals answer labels one after another. Once the current label's animation
         // reaches its last frame, that label starts showing (state 0) and the next one follows;
         // after the fourth, play moves to state 2.
         if (state == 15 && this.answerLabels[orderIndex].animator.frameIndex >= this.answerLabels[orderIndex].animator
               .getSequenceLength() - 1) {
            this.answerLabels[orderIndex].setState(MenuItem.MENU_SHOW_SMALL_BEGIN);
            orderIndex++;
            if (orderIndex >= this.answerLabels.length) {
               state = 2;
            }
         }
         // While labels are mid-animation nothing but repainting happens, so the clock and the
         // state logic wait for every transition to finish.
         if (!labelsShown && !labelsHidden) {
            repaintAll = true;
         } else {
            // The clock runs 50 ms per frame except during the final-answer prompt, the phone call
            // and the poll, or once it is stopped.
            if (!timerStopped && state != 7 && state != 6 && state != 5 && timeLeft > 0) {
               timeLeft -= 50;
               if (timerStyle == 1) {
                  repaintAll = true;
               }
            }
            // Question-only view: when the canvas reports its intro finished, the label hides, and
            // the hide handler below brings in the full question and answers.
            if (state == 1) {
               if (MillionaireCanvas.consumeAnyKey()) {
                  setLabelsState(MenuItem.MENU_SHOW_ANIM);
                  MillionaireCanvas.clearInput();
                  state = 2;
               }
            } else if (state == 6) {
               if (--phoneTimer <= 0) {
                  if (phase == 0) {
                     this.questionLabel.setText(null, MillionaireCanvas.texts[47], 0);
                     phoneTimer = 20 + MillionaireCanvas.randomBelow(10);
                     phase = 1;
                     GameCanvasScreen.soundAction(1);
                  } else if (phase == 1) {
                     StringBuffer buffer = new StringBuffer();
                     int chance = MillionaireCanvas.randomBelow(100);
                     int oddsIndex = friendIndex * 3;
                     String answerText;
                     // Above the first milestone level a friend may be unsure (chance from
                     // phoneOdds) and then names the correct letter only with phoneCorrectOdds
                     // percent, otherwise secondChoice. At lower levels the correct letter is
                     // always given. Texts 117 + friend and 114 + friend word the two cases.
                     if (chance < phoneOdds[oddsIndex + 1] + phoneOdds[oddsIndex + 2] && level > safeLevels[0]) {
                        if (MillionaireCanvas.randomBelow(100) < phoneCorrectOdds[friendIndex]) {
                           buffer.append((char) (65 + questionData.correctIndex));
                        } else {
                           buffer.append((char) (65 + questionData.secondChoice));
                        }
                        answerText = MillionaireCanvas.formatText(117 + friendIndex, new String[]{buffer.toString()});
                     } else {
                        buffer.append((char) (65 + questionData.correctIndex));
                        answerText = MillionaireCanvas.formatText(114 + friendIndex, new String[]{buffer.toString()});
                     }
                     this.questionLabel.setText(null, answerText, 0);
                     phoneTimer = 20;
                     phase = 2;
                     yesButton.setFrame(1);
                     confirmVisible = true;
                  } else if (phase == 2 && (MillionaireCanvas.consumeKey(16) || MillionaireCanvas.consumeKey(64)
                        || MillionaireCanvas.consumeKey(16384))) {
                     state = 2;
                     MillionaireCanvas.releaseFriendPortraits();
                     MillionaireCanvas.releaseKeys();
                     this.questionLabel.setText(null, questionData.question, 0);
                     MillionaireCanvas.clearInput();
                     // The map lifeline's call uses up lifeline 3; a normal call uses up lifeline
                     // 2.
                     if (!mapLifelineActive) {
                        lifelines[2].setFrame(2);
                     } else {
                        lifelines[3].setFrame(2);
                        mapLifelineActive = false;
                     }
                     this.selectedIndex = currentAnswer();
                     highlight(this.selectedIndex, true);
                     updateMusic();
                  }
               }
            } else if (state == 2) {
               // When the ordering round runs out of time, the answer-by-answer check is skipped.
               // State 14 starts at phase 2, lifelines are forfeited for the picks made so far,
               // and the failure sound plays.
               if (level == 15 && timeLeft <= 0) {
                  orderTimer = 0;
                  phase = 2;
                  orderIndex = 0;
                  timerStopped = true;
                  confirmVisible = false;
                  state = 14;
                  choiceCount = 0;
                  applyLifelinePenalty();
                  GameCanvasScreen.soundAction(3, 6);
               } else if (timeLeft > 0 && timeLeft <= timeLimit / 4) {
                  if (GameCanvasScreen.settingFlags[1]) {
                     warningTicks++;
                     if (warningTicks == 20) {
                        GameCanvasScreen.vibrate(120);
                     } else if (warningTicks == 23) {
                        GameCanvasScreen.vibrate(120);
                        warningTicks = 0;
                     }
                  }
               } else if (!timerStopped && timeLeft <= 0) {
                  timeLeft = 0;
                  timerStopped = true;
                  state = 3;
                  revealTimer = 5;
                  confirmVisible = false;
                  this.selectedIndex = -1;
                  phase = 2;
                  return;
               }
               // Key flag 1 moves focus back from anywhere, flag 4 only while a lifeline is
               // focused. The loop wraps 0 to 8 and skips indices highlight refuses.
               if (MillionaireCanvas.consumeKey(4) && this.selectedIndex < 4 || MillionaireCanvas.consumeKey(1)) {
                  int oldIndex = this.selectedIndex;
                  highlight(this.selectedIndex, false);
                  do {
                     this.selectedIndex--;
                     if (this.selectedIndex < 0) {
                        this.selectedIndex = 8;
                     }
                  } while (this.selectedIndex != oldIndex && !highlight(this.selectedIndex, true));
               } else if (MillionaireCanvas.consumeKey(8) && this.selectedIndex < 4
                     || MillionaireCanvas.consumeKey(2)) {
                  moveSelectionDown();
               } else if (!MillionaireCanvas.consumeKey(16384) && (MillionaireCanvas.consumeKey(16)
                     || MillionaireCanvas.consumeKey(64) || touchSelect)) {
                  // Index 2 opens the phone dialog on the first friend slot; onAction
                  // handles switching friends and starting the call.
                  if (this.selectedIndex == 2) {
                     phoneCallActive = true;
                     friendIndex = 0;
                     friendSelection = 0;
                     MillionaireCanvas.loadFriendPortraits();
                     phoneDialog = new MenuScreen(Main.instance.game);
                     phoneDialog.createTextScreen(MillionaireCanvas.texts[190],
                           MillionaireCanvas.texts[192 + friendOrder[friendSelection]], this);
                     phoneDialog.softKeyEnabled[0] = true;
                     phoneDialog.softKeyEnabled[1] = true;
                     phoneDialog.showPortrait = true;
                     MillionaireCanvas.setScreen(phoneDialog);
                     softkeyDelay = 4;
                  } else if (this.selectedIndex == 1) {
                     for (int i = 0; i < this.answerLabels.length; i++) {
                        if (i != questionData.correctIndex && i != questionData.secondChoice) {
                           this.answerLabels[i].setText(null, null, 0);
                        }
                     }
                     lifelines[1].setFrame(2);
                     this.selectedIndex = currentAnswer();
                     highlight(this.selectedIndex, true);
                  } else if (this.selectedIndex == 0) {
                     setLabelsState(MenuItem.MENU_SHOW_ANIM);
                     loadBarImages();
                     int remaining = 4;
                     for (int i = 0; i < pollTargets.length; i++) {
                        if (this.answerLabels[i].title == null) {
                           remaining--;
                        }
                        pollTargets[i] = 0;
                     }
                     // The correct answer's base share falls with level. Each remaining answer
                     // then draws a random part below an even share, the rest is split evenly, and
                     // any remainder goes to the correct answer, so the targets add to 100.
                     // Example: level 5 gives 70 * 10 / 15 = 46, leaving 54 and a share of 13 each
                     // with four answers.
                     pollTargets[questionData.correctIndex] = 70 * (maxLevel - level) / maxLevel;
                     int left;
                     int share = (left = 100 - pollTargets[questionData.correctIndex]) / remaining;
                     for (int i = 0; i < pollTargets.length; i++) {
                        int part = 0;
                        if (this.answerLabels[i].title != null) {
                           part = MillionaireCanvas.randomBelow(share);
                           pollTargets[i] += part;
                        }
                        left -= part;
                     }
                     int even = left / remaining;
                     for (int i = 0; i < pollTargets.length; i++) {
                        if (this.answerLabels[i].title != null) {
                           pollTargets[i] += even;
                           left -= even;
                        }
                     }
                     pollTargets[questionData.correctIndex] += left;
                     pollValues = new int[4];
                     clearBars();
                     phase = 0;
                     delay = 15;
                     confirmVisible = false;
                     stageTimer = 5;
                     resetSoftkeys();
                     state = 7;
                  } else if (this.selectedIndex == 3) {
                     // Index 3 in style 0 swaps the question for another one at the same level
                     // with the full time restored; in style 1 it opens the friend map.
                     switch (lifelineStyle) {
                        case 0:
                           lifelines[3].setFrame(2);
                           startSelect();
                           phase = 0;
                           delay = 15;
                           confirmVisible = false;
                           timeLeft = timeLimit;
                           resetSoftkeys();
                           // The replacement is drawn through loadQuestion's seeded order, so it
                           // is a question not yet asked at this level.
                           questionData = loadQuestion(level, -1);
                           this.questionLabel.setText(null, questionData.question, 0);
                           for (int i = 0; i < 4; i++) {
                              this.answerLabels[i].setText(answerLetters[i], questionData.answers[i], 0);
                              if (SaveSlots.isCheatSlot() && i == questionData.correctIndex && !bonusMode) {
                                 this.answerLabels[i].setText("X", questionData.answers[i], 0);
                              }
                           }
                           this.selectedIndex = currentAnswer();
                           break;
                        case 1: {
                           // Marks the coming call as the map's, resets the marker to position 0
                           // and loads the map art.
                           mapLifelineActive = true;
                           mapFrom = 0;
                           mapTo = 0;
                           friendSelection = 0;
                           mapProgress = 0;
                           loadMapImages();
                           mapConfirming = 0;
                           // The map prompt and its yes/no buttons sit at a fixed y of 166, below
                           // the map.
                           mapPromptLabel = new MenuItem(null, MillionaireCanvas.texts[213], 0, 166, 0, MenuItem.ITEM_TYPE_LINE,
                                 0, this);
                           mapPromptLabel.setState(MenuItem.MENU_SHOW);
                           int buttonY = 166 + mapPromptLabel.boxHeight + 8;
                           yesButton.setPosition((screenWidth >> 1) - yesButton.getWidth() - 4, buttonY);
                           noButton.setPosition((screenWidth >> 1) + 4, buttonY);
                           noButton.setFrame(1);
                           yesButton.setFrame(0);
                           friendMapDialog = new MenuScreen(Main.instance.game);
                           friendMapDialog.confirmEnabled = true;
                           friendMapDialog.createTextScreen(MillionaireCanvas.texts[211],
                                 MillionaireCanvas.texts[212], this);
                           friendMapDialog.setBackScreen(this, GameScreen.current);
                           friendMapDialog.softKeyEnabled[0] = true;
                           friendMapDialog.softKeyEnabled[1] = true;
                           MillionaireCanvas.setScreen(friendMapDialog);
                           // Called once straight away so the marker is placed before the first
                           // map frame; registerMapTouch then adds the touch areas.
                           updateFriendMap();
                           softkeyDelay = 4;
                           MillionaireCanvas.clearInput();
                           registerMapTouch();
                           break;
                        }
                        default:
                           break;
                     }
                  } else if (this.selectedIndex == 4) {
                     setLabelsState(MenuItem.MENU_SHOW_ANIM);
                     state = 1;
                  } else if (this.selectedIndex >= 5) {
                     int answer = this.selectedIndex - 5;
                     // In the ordering round each pick is recorded and its label locked (state 3),
                     // which highlight then refuses, so moving down lands on an unpicked answer.
                     // After three picks the one still focused becomes the fourth automatically
                     // and the check starts.
                     if (level == 15) {
                        playerOrder[choiceCount] = (byte) answer;
                        playerOrderTexts[choiceCount] = this.answerLabels[answer].lines[0];
                        choiceCount++;
                        moveSelectionDown();
                        // A second step passes the question index, which can take focus when the
                        // question is long.
                        if (this.selectedIndex == 4) {
                           moveSelectionDown();
                        }
                        this.answerLabels[answer].setState(MenuItem.MENU_SELECT);
                        if (choiceCount >= this.answerLabels.length - 1) {
                           int lastAnswer = this.selectedIndex - 5;
                           playerOrder[choiceCount] = (byte) lastAnswer;
                           playerOrderTexts[choiceCount] = this.answerLabels[lastAnswer].lines[0];
                           this.answerLabels[lastAnswer].setState(MenuItem.MENU_SELECT);
                           orderTimer = 20;
                           phase = 0;
                           orderIndex = 0;
                           timerStopped = true;
                           confirmVisible = false;
                           state = 14;
                        }
                     } else if (this.answerLabels[answer].title != null) {
                        int luck = MillionaireCanvas.randomInt(100);
                        int askChance = 50;
                        if (level >= Integer.parseInt(MillionaireCanvas.texts[90]) - 2) {
                           askChance = 100;
                        }
                        if (bonusMode) {
                           askChance = 0;
                        }
                        if (level >= 5 && luck < askChance) {
                           if (touchSelect) {
                              this.answerLabels[this.selectedIndex - 5].setState(MenuItem.MENU_SHOW);
                           }
                           // State 5 opens with confirmChoice 1, the second button focused, and
                           // one of texts 44-46 chosen at random in place of the question.
                           state = 5;
                           confirmChoice = 1;
                           layoutButtons();
                           yesButton.setFrame(0);
                           noButton.setFrame(1);
                           this.questionLabel.setText(null,
                                 MillionaireCanvas.texts[44 + MillionaireCanvas.randomBelow(3)],
                                 yesButton.getHeight() + 3);
                        } else {
                           lockAnswer();
                        }
                     }
                  }
                  // Keys are cleared after any select so the same press is not handled again next
                  // frame.
                  MillionaireCanvas.clearInput();
                  touchSelect = false;
               }
            } else if (state == 14) {
               // Any label in the wrong-order state forces full repaints for its animation.
               for (int i = 0; i < this.answerLabels.length; i++) {
                  if (this.answerLabels[i].state == MenuItem.MENU_SHOW_ANIM) {
                     repaintAll = true;
                  }
               }
               if (phase == 0) {
                  if (--orderTimer <= 0) {
                     orderTimer = 10;
                     phase = 4;
                  }
               } else if (phase == 1) {
                  if (--orderTimer <= 0) {
                     orderTimer = 10;
                     if (correctOrder[orderIndex] == playerOrder[orderIndex]) {
                        this.answerLabels[orderIndex].setState((byte) 5);
                     } else {
                        this.answerLabels[orderIndex].setState(MenuItem.MENU_SHOW_ANIM);
                     }
                     orderIndex++;
                     if (orderIndex >= this.answerLabels.length) {
                        int allCorrect = 1;
                        for (int i = 0; i < this.answerLabels.length; i++) {
                           if (correctOrder[i] != playerOrder[i]) {
                              allCorrect = 0;
                              break;
                           }
                        }
                        applyLifelinePenalty();
                        if (allCorrect != 0) {
                           // All four in place earns up to 2000 for time left; for example 6000 ms
                           // of 15000 left gives 800. Any mistake zeroes the score.
                           score += 2000 * timeLeft / timeLimit;
                           orderTimer = 30;
                           GameCanvasScreen.soundAction(3, 5);
                        } else {
                           score = 0;
                           orderTimer = 40;
                           GameCanvasScreen.soundAction(3, 6);
                        }
                        phase = 2;
                     }
                  }
               } else if (phase == 2) {
                  if (--orderTimer <= 0) {
                     setLabelsState(MenuItem.MENU_SHOW_ANIM);
                     phase = 3;
                     orderTimer = 5;
                  }
               } else if (phase == 3) {
                  if (--orderTimer <= 0) {
                     playerOrderTexts = null;
                     orderResultDialog = new MenuScreen(Main.instance.game);
                     if (score == 0) {
                        orderResultDialog.createTextScreen(null, MillionaireCanvas.texts[98], this, true);
                     } else {
                        orderResultDialog.createTextScreen(null,
                              MillionaireCanvas.formatText(97, new String[]{"" + score}), this, true);
                     }
                     // The profile's best ordering score is kept unless the game was flagged.
                     if (!cheated && score > SaveSlots.slotBestOrderScore[SaveSlots.currentSlot]) {
                        SaveSlots.slotBestOrderScore[SaveSlots.currentSlot] = score;
                     }
                     orderResultDialog.softKeyEnabled[0] = true;
                     orderResultDialog.softKeyEnabled[1] = false;
                     MillionaireCanvas.setScreen(orderResultDialog);
                     // The ordering score becomes the banked score, and the main game starts at
                     // level 0 through state 9 once the dialog returns to the game.
                     this.safeScore = score;
                     level = 0;
                     delay = 1;
                     state = 9;
                  }
               } else if (phase == 4) {
                  if (--orderTimer <= 0) {
                     for (int i = 0; i < this.answerLabels.length; i++) {
                        this.answerLabels[i].setState(MenuItem.MENU_SHOW_SMALL_ANIM);
                        // Labels are staggered by half a label width beyond the right edge so they
                        // arrive one after another.
                        this.answerLabels[i].setPosition(screenWidth + i * (this.answerLabels[i].boxWidth / 2),
                              this.answerLabels[i].posY);
                        this.answerLabels[i].setText(answerLetters[playerOrder[i]], playerOrderTexts[i], 0);
                     }
                     phase = 5;
                  }
                  repaintAll = true;
               } else if (phase == 5 && --orderTimer <= 0) {
                  for (int i = 0; i < this.answerLabels.length; i++) {
                     if (this.answerLabels[i].posX - 16 > 0) {
                        this.answerLabels[i].setPosition(this.answerLabels[i].posX - 16, this.answerLabels[i].posY);
                     } else {
                        this.answerLabels[i].setPosition(0, this.answerLabels[i].posY);
                     }
                  }
                  int allArrived = 1;
                  for (int i = 0; i < this.answerLabels.length; i++) {
                     if (this.answerLabels[i].posX != 0) {
                        allArrived = 0;
                     }
                  }
                  if (allArrived != 0) {
                     phase = 1;
                  } else {
                     orderTimer = 0;
                  }
                  repaintAll = true;
               }
            } else if (state == 3) {
               if (--revealTimer <= 0) {
                  if (phase == 0) {
                     if (questionData.correctIndex != this.selectedIndex - 5) {
                        // A wrong answer ends the run, so its save is removed and the pack key
                        // reset before the result is shown.
                        MillionaireCanvas.deleteStore(MillionaireCanvas.texts[102] + "save"
                              + SaveSlots.getCurrentSlotName());
                        MillionaireCanvas.playedQpack = "-1";
                        MillionaireCanvas.saveGame(0);
                        GameCanvasScreen.soundAction(3, 6);
                        GameCanvasScreen.soundAction(3, 10);
                        GameCanvasScreen.vibrate(500);
                     } else if (level < safeLevels[0]) {
                        GameCanvasScreen.soundAction(3, 9);
                     } else {
                        GameCanvasScreen.soundAction(3, 5);
                        GameCanvasScreen.soundAction(3, 9);
                     }
                     this.answerLabels[questionData.correctIndex].setState((byte) 4);
                     phase = 1;
                     revealTimer = 36;
                  } else if (phase == 1) {
                     this.answerLabels[questionData.correctIndex].setState((byte) 5);
                     phase = 2;
                     revealTimer = 18;
                  } else if (phase == 2) {
                     if (questionData.correctIndex == this.selectedIndex - 5) {
                        // Bonus rounds only count up; after bonusRounds correct answers the
                        // completion dialog ends the bonus game.
                        if (bonusMode) {
                           bonusRound++;
                           if (bonusRound >= bonusRounds) {
                              bonusCompleteDialog = new MenuScreen(Main.instance.game);
                              bonusCompleteDialog.createTextScreen(MillionaireCanvas.texts[23],
                                    MillionaireCanvas.texts[217], this);
                              bonusCompleteDialog.softKeyEnabled[0] = true;
                              bonusCompleteDialog.softKeyEnabled[1] = false;
                              MillionaireCanvas.setScreen(bonusCompleteDialog);
                              return;
                           }
                           state = 9;
                           setLabelsState(MenuItem.MENU_SHOW_ANIM);
                           return;
                        }
                        if (!cheated) {
                           SaveSlots.slotCurrentStreak[SaveSlots.currentSlot]++;
                        }
                        // Score for a correct answer is 1000, plus up to 800 for speed, 1000 per
                        // unused lifeline and 100 per level. Example: level 3 with 20000 of 40000
                        // ms left and two unused lifelines gives 1000 + 400 + 2000 + 300 = 3700.
                        score += 1000 + 800 * timeLeft / timeLimit;
                        for (int i = 0; i < lifelines.length; i++) {
                           if (lifelines[i].frameIndex == 0) {
                              score += 1000;
                           }
                        }
                        score += level * 100;
                        level++;
                        if (!cheated) {
                           // Time used in ms adds to the profile total, which the statistics later
                           // divide by 1000 and by the level for the average seconds per question.
                           SaveSlots.slotTimeUsed[SaveSlots.currentSlot] += timeLimit - timeLeft;
                        }
                        // Reaching a milestone level banks the score.
                        if (isSafeLevel(level)) {
                           this.safeScore = score;
                        }
                        this.moneyLabels[0].setText(null, prizeTexts[level], 0);
                        this.moneyLabels[1].setText(null, "" + score, 0);
                        if (isSafeLevel(level)) {
                           stageTimer = 30;
                           int sparkTotal = 29;
                           // Winning the top level sets wonGame, loads the optional end screen
                           // with a one-frame white flash, and uses 40 sparks and a 5-frame hold
                           // instead of 29 and 30.
                           if (level == maxLevel) {
                              wonGame = true;
                              try {
                                 byte[] data;
                                 if ((data = MillionaireCanvas.loadFile("endscreen.png")) != null) {
                                    endScreen = new ImageFrame(data);
                                 }
                                 flashFrames = 1;
                              } catch (Exception ex) {}
                              sparkTotal = 40;
                              stageTimer = 5;
                           } else {
                              wonGame = false;
                           }
                           // The cheque starts just beyond the right edge, centred vertically.
                           chequeSprite = new Sprite("cheque");
                           chequeSprite.setPosition(screenWidth, (screenHeight - chequeSprite.getHeight()) / 2);
                           // The milestone's position in safeLevels picks text 87, 88 or 89 as the
                           // cheque amount; an unmatched level uses the first.
                           int safeIndex = 0;
                           for (int i = 0; i < safeLevels.length; i++) {
                              if (level == safeLevels[i]) {
                                 safeIndex = i;
                                 break;
                              }
                           }
                           chequeText = MillionaireCanvas.texts[87 + safeIndex];
                           sparkSprite = new Sprite("spark");
                           sparks = new Sprite[sparkTotal];
                           sparkInFront = new boolean[sparkTotal];
                           sparkSpeedY = new byte[sparkTotal];
                           sparkSpeedX = new byte[sparkTotal];
                           for (int i = 0; i < sparkCount; i++) {
                              sparks[i].setSequence(SPARK_SEQUENCES[MillionaireCanvas.randomBelow(SPARK_SEQUENCES.length)]);
                           }
                           chequeNumbers = new Sprite("cheque_numbers");
                           penSprite = new Sprite("pen");
                           chequeTextIsWords = hasNonDigits(chequeText);
                           penSprite.setPosition(-penSprite.getWidth(), screenHeight / 2 - penSprite.getHeight());
                           textWidth = TextRenderer.stringWidth(14, chequeText);
                           textHeight = TextRenderer.getBaseline(14);
                           // Left edge of the amount text if it were centred on screen.
                           amountStartX = screenWidth - textWidth >> 1;
                           // For the codes ro, ve, cl and in in text 102, a cheque amount written
                           // in words skips the pen animation and goes straight to the final
                           // countdown.
                           if (!MillionaireCanvas.texts[102].equals("ro") && !MillionaireCanvas.texts[102].equals("ve")
                                 && !MillionaireCanvas.texts[102].equals("cl")
                                 && !MillionaireCanvas.texts[102].equals("in") || !chequeTextIsWords) {
                              chequeStage = 0;
                              penStage = 0;
                           } else {
                              chequeStage = 4;
                              stageTimer = 0;
                           }
                           state = 13;
                           // 2560 with 8 fractional bits starts the pen at 10 pixels per frame.
                           penSpeed = 2560;
                           setLabelsState(MenuItem.MENU_SHOW_ANIM);
                        } else {
                           // A correct answer below a milestone shows the money labels for 30
                           // frames.
                           state = 8;
                           stageTimer = 30;
                           confirmVisible = true;
                        }
                        if (isSafeLevel(level)) {
                           GameCanvasScreen.soundAction(3, 8);
                        }
                        // Saved after the level increment, so resuming starts at the next
                        // question.
                        saveProgress();
                     } else {
                        if (tutorialMode == 1 && level == 0) {
                           tutorialShown = true;
                        }
                        // The prize being played for (level + 1, or the top one at maxLevel) is
                        // kept for the prizes-lost statistic.
                        int lostPrize = prizeValues[level == maxLevel ? level : level + 1];
                        // Falls back to the highest milestone reached: entry 1 when it exists and
                        // was reached, else entry 0, else level 0. With milestones 5 and 10, a
                        // miss at level 7 keeps level 5 and its banked score.
                        if (safeLevels[1] != -1 && level >= safeLevels[1]) {
                           level = safeLevels[1];
                        } else if (level >= safeLevels[0]) {
                           level = safeLevels[0];
                        } else {
                           level = 0;
                        }
                        score = this.safeScore;
                        this.moneyLabels[0].setText(null, prizeTexts[level], 0);
                        this.moneyLabels[1].setText(null, "" + score, 0);
                        state = 10;
                        holdTimer = 40;
                        if (!cheated) {
                           SaveSlots.slotMoneyLost[SaveSlots.currentSlot] += lostPrize - prizeValues[level];
                           SaveSlots.slotGamesPlayed[SaveSlots.currentSlot]++;
                           SaveSlots.slotMoneyWon[SaveSlots.currentSlot] += prizeValues[level];
                           lastPrize = prizeValues[level];
                           if (score > SaveSlots.slotBestScore[SaveSlots.currentSlot]) {
                              SaveSlots.slotBestScore[SaveSlots.currentSlot] = score;
                           }
                           SaveSlots.slotTotalScore[SaveSlots.currentSlot] += score;
                           // Average seconds per level from the profile's total time; level 0
                           // divides by 1. Example: 90000 ms at level 5 gives 18.
                           int average = SaveSlots.slotTimeUsed[SaveSlots.currentSlot] / 1000 / (level == 0 ? 1 : level);
                           if (SaveSlots.slotFastestAverage[SaveSlots.currentSlot] == 0) {
                              SaveSlots.slotFastestAverage[SaveSlots.currentSlot] = average;
                           } else if (average < SaveSlots.slotFastestAverage[SaveSlots.currentSlot]) {
                              SaveSlots.slotFastestAverage[SaveSlots.currentSlot] = average;
                           }
                           if (SaveSlots.slotCurrentStreak[SaveSlots.currentSlot] > SaveSlots.slotBestStreak[SaveSlots.currentSlot]) {
                              SaveSlots.slotBestStreak[SaveSlots.currentSlot] = SaveSlots.slotCurrentStreak[SaveSlots.currentSlot];
                           }
                           SaveSlots.slotCurrentStreak[SaveSlots.currentSlot] = 0;
                           SaveSlots.save();
                        }
                        // A missed bonus round goes straight to the retry dialog.
                        if (bonusMode) {
                           offerRetry();
                        }
                     }
                     layoutMoney(state == 12);
                     // Hiding the labels lets the hide handler bring in the money labels for
                     // states 8 and 10.
                     setLabelsState(MenuItem.MENU_SHOW_ANIM);
                  }
               }
            } else if (state == 4) {
               // Money tree: in style 0 the current row's glow advances on frames where
               // frameCounter & 5 is non-zero, and the lozenge settles in state 3 once the glow
               // reaches frame 2.
               if (moneyTreeStyle == 0) {
                  moneyTreeLabel.advance();
                  if (moneyTreeLabel.state == MenuItem.MENU_SHOW_SMALL_ANIM && (MillionaireCanvas.frameCounter & 5) != 0) {
                     glowLeft.nextFrame();
                     glowRight.nextFrame();
                     if (glowLeft.frameIndex >= 2) {
                        moneyTreeLabel.setState(MenuItem.MENU_SELECT);
                     }
                     repaintAll = true;
                  }
               }
               // A tall tree waits treeDelay frames in phase 0. In phase 1 held key flag 2 moves
               // the rows up 5 pixels and flag 1 moves them back, clamped between the bottom limit
               // and 0.
               if (moneyTreeHeight >= screenHeight) {
                  if (phase != 0 && phase != 2) {
                     if (moneyTreeScrolls && phase == 1) {
                        if (MillionaireCanvas.isKeyHeld(2)) {
                           moneyTreeY -= 5;
                           // The most negative offset still keeps the bottom row 5 pixels above
                           // the label panel.
                           int minY = screenHeight - moneyTreeHeight - labelPanel.getHeight() - 5;
                           if (moneyTreeY <= minY) {
                              moneyTreeY = minY;
                           }
                           repaintAll = true;
                        } else if (MillionaireCanvas.isKeyHeld(1)) {
                           moneyTreeY += 5;
                           if (moneyTreeY >= 0) {
                              moneyTreeY = 0;
                           }
                           repaintAll = true;
                        }
                     }
                  } else if (--treeDelay < 0) {
                     phase++;
                     treeDelay = 10;
                  }
               }
               // Select closes the tree, and the next question starts after one frame in state 9.
               if (MillionaireCanvas.consumeKey(16) || MillionaireCanvas.consumeKey(64)) {
                  glowLeft = null;
                  glowRight = null;
                  repaintAll = true;
                  confirmVisible = false;
                  moneyTreeVisible = false;
                  state = 9;
                  GameCanvasScreen.soundAction(3, 4);
                  delay = 1;
               }
            } else if (state == 16) {
               MillionaireCanvas.state = 41;
               confirmVisible = true;
               pollVisible = true;
               repaintAll = true;
               state = 7;
            } else if (state == 7) {
               // Poll: phase 0 waits 15 frames, phase 1 raises each bar 3 points every 2 frames
               // and snaps it to its target on the last step, phase 2 waits for select. Example: a
               // target of 46 takes 16 steps, 32 frames.
               if (phase == 0) {
                  if (--delay <= 0) {
                     confirmVisible = true;
                     pollVisible = true;
                     repaintAll = true;
                     phase = 1;
                     GameCanvasScreen.soundAction(3, 7);
                     MillionaireCanvas.clearInput();
                     delay = 4;
                  }
               } else if (phase == 1) {
                  pollVisible = true;
                  repaintAll = true;
                  if (--delay <= 0) {
                     delay = 2;
                     int allFinished = 1;
                     for (int i = 0; i < 4; i++) {
                        if (pollValues[i] + 3 < pollTargets[i]) {
                           pollValues[i] += 3;
                           allFinished = 0;
                        } else {
                           pollValues[i] = pollTargets[i];
                        }
                     }
                     if (allFinished != 0) {
                        phase = 2;
                     }
                  }
               } else if (phase == 2 && (MillionaireCanvas.consumeKey(16) || MillionaireCanvas.consumeKey(64))) {
                  // Closing the poll uses up lifeline 0, brings the labels back and frees the
                  // chart art.
                  pollVisible = false;
                  state = 2;
                  this.selectedIndex = currentAnswer();
                  lifelines[0].setFrame(2);
                  setLabelsState(MenuItem.MENU_SHOW_SMALL_BEGIN);
                  MillionaireCanvas.clearInput();
                  releaseBarImages();
                  // Music resumes here only below the first milestone level.
                  if (level < safeLevels[0] && level >= 0) {
                     updateMusic();
                  }
               }
            } else if (state == 5) {
               // Final-answer prompt: key flags 4 and 8 swap focus between the buttons. Select
               // with confirmChoice 0 locks the answer, with 1 returns to answering, and the
               // question text comes back either way.
               if (!MillionaireCanvas.consumeKey(4) && !MillionaireCanvas.consumeKey(8)) {
                  if (!MillionaireCanvas.consumeKey(16384) && (MillionaireCanvas.consumeKey(16)
                        || MillionaireCanvas.consumeKey(64) || touchSelect)) {
                     touchSelect = false;
                     if (confirmChoice == 0) {
                        lockAnswer();
                     } else {
                        state = 2;
                        MillionaireCanvas.clearInput();
                     }
                     this.questionLabel.setText(null, questionData.question, 0);
                  }
               } else {
                  if (confirmChoice == 0) {
                     confirmChoice = 1;
                  } else {
                     confirmChoice = 0;
                  }
                  yesButton.nextFrame();
                  noButton.nextFrame();
               }
            } else if (state == 8) {
               // Select ends the money display early and flashes the confirm softkey.
               if (MillionaireCanvas.consumeKey(16) || MillionaireCanvas.consumeKey(64) || touchSelect) {
                  touchSelect = false;
                  stageTimer = 0;
                  confirmSprite.setFrame(1);
                  confirmPressed = true;
               }
               if (--stageTimer <= 0) {
                  moneyLabelsVisible = false;
                  // From the first milestone level on, the money tree follows (state 4); below it,
                  // the next question starts.
                  if (level >= safeLevels[0]) {
                     phase = 0;
                     treeDelay = 15;
                     moneyTreeY = 0;
                     state = 4;
                     if (moneyTreeScrolls) {
                        int rowHeight;
                        if (moneyTreeStyle == 0) {
                           rowHeight = moneyTreeLabel.boxHeight + 3;
                        } else {
                           rowHeight = 10;
                        }
                        // Scrolls the tree so the current row is in view: at level 1 the offset is
                        // the bottom limit, each higher level moves one row further, and 0 caps
                        // it.
                        moneyTreeY = screenHeight - moneyTreeHeight - labelPanel.getHeight() - 5 + (level - 1) * rowHeight;
                        if (moneyTreeY >= 0) {
                           moneyTreeY = 0;
                        }
                     }
                     // Style 0 restarts the lozenge glow for the current row.
                     if (moneyTreeStyle == 0) {
                        moneyTreeLabel.state = MenuItem.MENU_SHOW_SMALL_ANIM;
                        loadGlow();
                     }
                     setLabelsState(MenuItem.MENU_SHOW_ANIM);
                  } else {
                     delay = 1;
                     setLabelsState(MenuItem.MENU_SHOW_ANIM);
                     state = 9;
                     updateMusic();
                  }
               }
            } else if (state == 13) {
               // Cheque sequence: sparks drift left and down every frame. A new one is added every
               // 3 frames until the array is one short of full, starting just above the screen at
               // a random x in the right three quarters.
               for (int i = 0; i < sparkCount; i++) {
                  sparks[i].setPosition(sparks[i].offsetX - sparkSpeedX[i], sparks[i].offsetY + sparkSpeedY[i]);
                  sparks[i].nextFrame();
               }
               if (++sparkTimer >= 3 && sparkCount < sparks.length - 1) {
                  sparks[sparkCount] = new Sprite(sparkSprite);
                  sparks[sparkCount].setSequence(SPARK_SEQUENCES[MillionaireCanvas.randomBelow(SPARK_SEQUENCES.length)]);
                  sparks[sparkCount].setPosition(screenWidth / 4 + MillionaireCanvas.randomBelow(screenWidth * 3 / 4),
                        -sparkSprite.getHeight() + 1);
                  sparkSpeedX[sparkCount] = (byte) MillionaireCanvas.randomBelow(4);
                  sparkSpeedY[sparkCount] = (byte) (4 + MillionaireCanvas.randomBelow(4));
                  // Roughly half the sparks draw in front of the cheque and the rest behind it.
                  sparkInFront[sparkCount] = MillionaireCanvas.nextRandom() % 2 == 0;
                  sparkCount++;
                  sparkTimer = 0;
               }
               // Select skips straight to the final countdown.
               if (MillionaireCanvas.consumeKey(16) || MillionaireCanvas.consumeKey(64)) {
                  chequeStage = 4;
                  stageTimer = 0;
               }
               if (chequeStage == 0) {
                  // Stage 0 slides the cheque in from the right, halving the remaining distance
                  // each frame with at least 1 pixel. Example: screen 176, cheque 160, end x 8: x
                  // goes 176, 92, 50, 29 and on.
                  int endX = (screenWidth - chequeSprite.getWidth()) / 2;
                  if (chequeSprite.offsetX > endX) {
                     int step;
                     if ((step = (chequeSprite.offsetX - endX) / 2) < 1) {
                        step = 1;
                     }
                     chequeSprite.setPosition(chequeSprite.offsetX - step, chequeSprite.offsetY);
                  } else {
                     chequeStage = 1;
                  }
               } else if (chequeStage == 1) {
                  switch (penStage) {
                     // Pen stage 0 glides to the start of the name, centred on cheque x + 48, then
                     // scribbles right 3 pixels per frame with random vertical jitter; paint clips
                     // the name at the pen so it appears as written.
                     case 0:
                        if (penSprite.offsetX < chequeSprite.offsetX + 48 - textWidth / 2) {
                           int step;
                           if ((step = (chequeSprite.offsetX + 48 - textWidth / 2 - penSprite.offsetX) / 2) < textWidth / 4) {
                              step = textWidth / 4;
                           }
                           penSprite.setPosition(penSprite.offsetX + step, chequeSprite.offsetY + 41 - penSprite.getHeight());
                           break;
                        }
                        if (penSprite.offsetX < chequeSprite.offsetX + 48 + textWidth / 2) {
                           penSprite.setPosition(penSprite.offsetX + 3, chequeSprite.offsetY + 41 - (textHeight >> 1)
                                 - penSprite.getHeight() - MillionaireCanvas.nextRandom() % (textHeight >> 1));
                           break;
                        }
                        penStage = 1;
                        penSpeed = 2560;
                        // The date is measured in font 0 for the next stroke.
                        textWidth = TextRenderer.stringWidth(0, MillionaireCanvas.currentDate());
                        break;
                     case 1:
                        // Stage 1 moves on to the date at cheque x + 120, slowing by PEN_DECEL,
                        // scribbles across it, leaves at 6 pixels per frame past the right edge,
                        // then re-enters from the right on the amount line at 16 pixels per frame.
                        if (penSprite.offsetX < chequeSprite.offsetX + 120) {
                           if (penSpeed > 768) {
                              penSpeed -= PEN_DECEL;
                           }
                           penSprite.setPosition(penSprite.offsetX + (penSpeed >> 8), chequeSprite.offsetY + 36 - penSprite.getHeight());
                           break;
                        }
                        if (penSprite.offsetX < chequeSprite.offsetX + 120 + textWidth) {
                           penSprite.setPosition(penSprite.offsetX + 3, chequeSprite.offsetY + 36 - (textHeight >> 1)
                                 - penSprite.getHeight() - MillionaireCanvas.nextRandom() % (textHeight >> 1));
                           break;
                        }
                        if (penSprite.offsetX < screenWidth + 10) {
                           penSprite.setPosition(penSprite.offsetX + 6, penSprite.offsetY);
                           break;
                        }
                        penStage = 2;
                        // The amount's width is one digit glyph per character.
                        textWidth = chequeNumbers.getWidth() * chequeText.length();
                        textHeight = chequeNumbers.getHeight();
                        penSprite.setPosition(screenWidth + 10, chequeSprite.offsetY + 43 + textHeight - penSprite.getHeight());
                        penSpeed = 4096;
                        break;
                     case 2:
                        // Stage 2 slides the pen left, slowing, to just before the amount's left
                        // edge, centred on cheque x + 133.
                        if (penSprite.offsetX > chequeSprite.offsetX + 133 - textWidth / 2 - 2) {
                           if (penSpeed > 768) {
                              penSpeed -= PEN_DECEL;
                           }
                           penSprite.setPosition(penSprite.offsetX - (penSpeed >> 8), penSprite.offsetY);
                           break;
                        }
                        penStage = 3;
                        penSprite.setPosition(chequeSprite.offsetX + 133 - textWidth / 2 - 2, penSprite.offsetY);
                        break;
                     case 3:
                        // Stage 3 writes the amount left to right, then steps off screen one digit
                        // width per frame and ends the pen sequence.
                        if (penSprite.offsetX < chequeSprite.offsetX + 133 - textWidth / 2) {
                           int step;
                           if ((step = (chequeSprite.offsetX + 133 - textWidth / 2 - penSprite.offsetX) / 2) < chequeNumbers
                                 .getWidth() / 4) {
                              step = chequeNumbers.getWidth() / 4;
                           }
                           penSprite.setPosition(penSprite.offsetX + step, penSprite.offsetY);
                           break;
                        }
                        if (penSprite.offsetX < chequeSprite.offsetX + 133 + textWidth / 2) {
                           penSprite.setPosition(penSprite.offsetX + 3, chequeSprite.offsetY + 43 + (textHeight >> 1)
                                 - penSprite.getHeight() - MillionaireCanvas.nextRandom() % (textHeight >> 1));
                           break;
                        }
                        if (penSprite.offsetX < screenWidth) {
                           penSprite.setPosition(penSprite.offsetX + chequeNumbers.getWidth(),
                                 chequeSprite.offsetY + 43 + textHeight - penSprite.getHeight());
                           break;
                        }
                        chequeStage = 2;
                        break;
                     default:
                        break;
                  }
               } else if (chequeStage == 2) {
                  // Holds for the remaining stageTimer (30, or 5 after a top-level win), then arms
                  // the final countdown: 30 frames at the top level, 20 otherwise.
                  if (--stageTimer <= 0) {
                     chequeStage = 3;
                     if (level == maxLevel) {
                        stageTimer = 30;
                     } else {
                        stageTimer = 20;
                     }
                  }
               } else if (chequeStage == 3) {
                  // Stage 3 slides the cheque off to the left; the step grows as it moves further
                  // from endX, with at least 1 pixel.
                  int endX = (screenWidth - chequeSprite.getWidth()) / 2;
                  if (chequeSprite.offsetX + chequeSprite.getWidth() > 0) {
                     int step;
                     if ((step = (endX - chequeSprite.offsetX) / 2) < 1) {
                        step = 1;
                     }
                     chequeSprite.setPosition(chequeSprite.offsetX - step, chequeSprite.offsetY);
                  } else {
                     chequeStage = 4;
                  }
               } else if (--stageTimer <= 0) {
                  if (MillionaireCanvas.isDemo()) {
                     MillionaireCanvas.state = 40;
                     return;
                  }
                  chequeSprite = null;
                  chequeNumbers = null;
                  sparks = null;
                  sparkSprite = null;
                  penSprite = null;
                  sparkSpeedX = null;
                  sparkSpeedY = null;
                  sparkCount = 0;
                  if (level == maxLevel) {
                     state = 17;
                     startResultAnim();
                     if (!cheated) {
                        SaveSlots.slotGamesPlayed[SaveSlots.currentSlot]++;
                        SaveSlots.slotGamesWon[SaveSlots.currentSlot]++;
                        SaveSlots.slotMoneyWon[SaveSlots.currentSlot] += prizeValues[level];
                        SaveSlots.slotTotalScore[SaveSlots.currentSlot] += score;
                        lastPrize = prizeValues[level];
                        if (score > SaveSlots.slotBestScore[SaveSlots.currentSlot]) {
                           SaveSlots.slotBestScore[SaveSlots.currentSlot] = score;
                        }
                        // level equals maxLevel here, so the division is never by 0.
                        int average = SaveSlots.slotTimeUsed[SaveSlots.currentSlot] / 1000 / level;
                        if (SaveSlots.slotFastestAverage[SaveSlots.currentSlot] == 0) {
                           SaveSlots.slotFastestAverage[SaveSlots.currentSlot] = average;
                        } else if (average < SaveSlots.slotFastestAverage[SaveSlots.currentSlot]) {
                           SaveSlots.slotFastestAverage[SaveSlots.currentSlot] = average;
                        }
                        if (SaveSlots.slotCurrentStreak[SaveSlots.currentSlot] > SaveSlots.slotBestStreak[SaveSlots.currentSlot]) {
                           SaveSlots.slotBestStreak[SaveSlots.currentSlot] = SaveSlots.slotCurrentStreak[SaveSlots.currentSlot];
                        }
                        SaveSlots.save();
                     }
                  } else {
                     state = 8;
                     stageTimer = 30;
                     moneyLabelsVisible = true;
                     activeLabels = this.moneyLabels;
                     setLabelsState(MenuItem.MENU_SHOW_SMALL_BEGIN);
                     confirmVisible = true;
                  }
               }
               repaintAll = true;
            } else if (state == 10) {
               // Result hold: 40 frames, or a select, then state 11 while the money labels hide.
               if (--holdTimer <= 0 || MillionaireCanvas.consumeKey(16) || MillionaireCanvas.consumeKey(64)) {
                  moneyLabelsVisible = false;
                  resultVisible = false;
                  gameFinished = false;
                  level = 0;
                  state = 11;
                  gameOverStep = 0;
                  setLabelsState(MenuItem.MENU_SHOW_ANIM);
               }
            } else if (state == 11) {
               // Runs once per game end. The save is deleted, then a new high score, a won game
               // with bonus enabled, a walk-away, or anything else each leads to its own screen.
               // addHighScore also inserts and stores the score, so this step must not repeat.
               if (gameOverStep == 0) {
                  MillionaireCanvas.deleteStore(MillionaireCanvas.texts[102] + "save" + SaveSlots.getCurrentSlotName());
                  MillionaireCanvas.playedQpack = "-1";
                  MillionaireCanvas.saveGame(0);
                  gameOverStep = 1;
                  if (!tutorialShown) {
                     if (!cheated && addHighScore(score)) {
                        String[] args = {"" + (highScoreIndex + 1), "" + score};
                        highScoreDialog = new MenuScreen(Main.instance.game);
                        highScoreDialog.createTextScreen(MillionaireCanvas.texts[37],
                              MillionaireCanvas.formatText(38, args), this, true);
                        highScoreDialog.softKeyEnabled[0] = true;
                        highScoreDialog.softKeyEnabled[1] = false;
                        MillionaireCanvas.setScreen(highScoreDialog);
                     } else if (wonGame && bonusEnabled) {
                        offerBonusGame();
                     } else if (walkedAway) {
                        MillionaireCanvas.setScreen(mainMenu);
                        GameCanvasScreen.soundAction(3, 0);
                     } else {
                        offerRetry();
                     }
                  }
               }
               // Demo play hands control to canvas state 40.
               if (MillionaireCanvas.isDemo()) {
                  MillionaireCanvas.state = 40;
                  return;
               }
            } else if (state == 9) {
               // Start-of-question delay. In demo play with a level limit, reaching it (outside
               // level 15) shows the upsell instead of the question.
               if (--delay <= 0) {
                  if (MillionaireCanvas.isDemo() && MillionaireCanvas.lastSelection > 0) {
                     int limit = MillionaireCanvas.lastSelection;
                     if (level >= limit && level != 15) {
                        MillionaireCanvas.setDemoMode(3);
                     } else {
                        startQuestion(level, -1);
                     }
                  } else {
                     startQuestion(level, -1);
                  }
                  menuVisible = true;
               }
            } else if (state == 17) {
               // Win animation: select jumps to phase 3; once holdTimer has counted down,
               // updateFinal runs every frame.
               if (MillionaireCanvas.consumeKey(16) || MillionaireCanvas.consumeKey(64)
                     || MillionaireCanvas.consumeKey(16384)) {
                  phase = 3;
                  holdTimer = 0;
               }
               if (--holdTimer <= 0) {
                  updateFinal();
               }
            }
         }
         // Steps every active label and notes whether all are hidden (7) or all shown (1), and
         // whether one finished hiding (6 to 7) or showing (0 to 1) this frame. The latches stay
         // set; the handlers below run only on the completing frame. With no active labels both
         // latches set but nothing completes.
         int allHidden = 1;
         int allShown = 1;
         int justHidden = 0;
         int justShown = 0;
         for (int i = 0; i < activeLabels.length; i++) {
            byte oldState = activeLabels[i].state;
            activeLabels[i].advance();
            byte newState;
            if ((newState = activeLabels[i].state) != MenuItem.MENU_FINISHED) {
               allHidden = 0;
            }
            if (oldState == MenuItem.MENU_SHOW_ANIM && newState == MenuItem.MENU_FINISHED) {
               justHidden = 1;
            }
            if (newState != MenuItem.MENU_SHOW_SMALL_ANIM) {
               allShown = 0;
            }
            if (oldState == MenuItem.MENU_SHOW_SMALL_BEGIN && newState == MenuItem.MENU_SHOW_SMALL_ANIM) {
               justShown = 1;
            }
         }
         if (allHidden != 0) {
            labelsHidden = true;
            allHidden = justHidden;
         }
         if (allShown != 0) {
            labelsShown = true;
            allShown = justShown;
         }
         // A finished hide swaps in the next label set for the state: money labels for states 8
         // and 10, the full question for 2, the question alone for 1, or the money tree for 4.
         if (allHidden != 0) {
            MillionaireCanvas.clearInput();
            if (state == 8) {
               moneyLabelsVisible = true;
               activeLabels = this.moneyLabels;
               setLabelsState(MenuItem.MENU_SHOW_SMALL_BEGIN);
               return;
            }
            if (state == 10) {
               menuVisible = false;
               moneyLabelsVisible = true;
               resultVisible = true;
               confirmVisible = true;
               activeLabels = this.moneyLabels;
               setLabelsState(MenuItem.MENU_SHOW_SMALL_BEGIN);
               return;
            }
            if (state == 2) {
               activeLabels = this.fullQuestionLabels;
               setLabelsState(MenuItem.MENU_SHOW_SMALL_BEGIN);
               return;
            }
            if (state == 1) {
               confirmVisible = true;
               activeLabels = this.questionOnlyLabels;
               setLabelsState(MenuItem.MENU_SHOW_SMALL_BEGIN);
               return;
            }
            if (state == 7) {
               return;
            }
            if (state == 4) {
               confirmVisible = true;
               moneyTreeVisible = true;
               repaintAll = true;
               return;
            }
         } else if (allShown != 0) {
            MillionaireCanvas.clearInput();
            if (state == 2 || state == 1) {
               if (!musicStarted && (level >= safeLevels[0] || level == 0)) {
                  musicStarted = true;
                  updateMusic();
               }
               confirmVisible = true;
               highlight(this.selectedIndex, true);
               if (level == 15 && state == 2) {
                  for (int i = 0; i < choiceCount; i++) {
                     this.answerLabels[playerOrder[i]].setState(MenuItem.MENU_SELECT);
                  }
               }
            }
         }
         return;
      }
      // Pause path: the menu is built fresh each time. The walk-away entry is offered only
      // mid-question once labels have settled, and never at level 0, at level 15 or in bonus mode.
      pauseRequested = false;
      if (!resultVisible && !gameFinished && state != 10 && state != 11 && softkeysVisible) {
         pauseMenu = new MenuScreen(Main.instance.game);
         Vector itemVector = new Vector();
         itemVector.addElement(MillionaireCanvas.texts[24]);
         if ((state == 2 || state == 1) && (labelsShown || labelsHidden) && level != 0 && level != 15 && !bonusMode) {
            itemVector.addElement(MillionaireCanvas.texts[21]);
         }
         itemVector.addElement(MillionaireCanvas.texts[17]);
         itemVector.addElement(MillionaireCanvas.texts[18]);
         itemVector.addElement(MillionaireCanvas.texts[125]);
         String[] itemStrings = new String[itemVector.size()];
         for (int i = 0; i < itemStrings.length; i++) {
            itemStrings[i] = (String) itemVector.elementAt(i);
         }
         pauseMenu.setItemList(itemStrings, this, this);
         if (MillionaireCanvas.demoLevel == 2) {
            pauseMenu.closesOnSelect[0] = false;
         }
         pauseMenu.setBackScreen(this, GameScreen.current);
         // Music stops while paused, and menuSelection -1 with menuOpen marks the menu as open.
         GameCanvasScreen.soundAction(1);
         MillionaireCanvas.inputState = -1;
         menuOpen = true;
         MillionaireCanvas.setScreen(pauseMenu);
         softkeyDelay = 4;
         return;
      }
      MillionaireCanvas.clearInput();
   }

   /**
    * Locks in the focused answer: the label shows the locked state (3), the clock stops and the
    * reveal starts after 30 frames, or 45 above level 8.
    */
   private void lockAnswer() {
      confirmVisible = false;
      phase = 0;
      answerLabels[selectedIndex - 5].setState(MenuItem.MENU_SELECT);
      revealTimer = 30;
      if (level > 8) {
         revealTimer += revealTimer >> 1;
      }
      state = 3;
      timerStopped = true;
      repaintAll = true;
   }

   /**
    * Clears both latches so update waits for this new transition before acting.
    */
   private void setLabelsState(byte labelState) {
      labelsShown = false;
      labelsHidden = false;
      for (int i = 0; i < activeLabels.length; i++) {
         activeLabels[i].setState(labelState);
      }
   }

   /**
    * Puts every active label into the hidden state 7 except the question, which starts showing;
    * state 15 then brings in the answers one by one from label 0.
    */
   private void startSelect() {
      labelsShown = false;
      labelsHidden = false;
      for (int i = 0; i < activeLabels.length; i++) {
         activeLabels[i].setState(MenuItem.MENU_FINISHED);
         if (activeLabels[i] == questionLabel || activeLabels[i] == longQuestionLabel) {
            activeLabels[i].setState(MenuItem.MENU_SHOW_SMALL_BEGIN);
         }
      }
      state = 15;
      orderIndex = 0;
   }

   /**
    * Selection index of the first answer still shown; it returns 5 even when none is.
    */
   private int currentAnswer() {
      for (int i = 0; i < answerLabels.length; i++) {
         if (answerLabels[i].title != null) {
            return i + 5;
         }
      }
      return 5;
   }

   // Indices 0-3 are lifelines, 4 the question, 5-8 the answers.
   private boolean highlight(int choice, boolean select) {
      // Labels use state 2 when focused and 1 otherwise. The question can take focus only when
      // long, and removed or locked (state 3) answers are refused.
      if (choice >= 4) {
         int labelState;
         if (select) {
            labelState = MenuItem.MENU_SHOW;
         } else {
            labelState = MenuItem.MENU_SHOW_SMALL_ANIM;
         }
         if (choice == 4) {
            if (!questionLong) {
               return false;
            }
            questionLabel.setState((byte) labelState);
         } else {
            int answer = choice - 5;
            if (answerLabels[answer].title == null || answerLabels[answer].state == MenuItem.MENU_SELECT) {
               return false;
            }
            answerLabels[answer].setState((byte) labelState);
         }
         return true;
      }
      // Lifelines never take focus in the ordering round, nor does the locked style-0 fourth
      // lifeline while answering before skipUnlockLevel, nor a used one (frame 2). Others switch
      // between frame 1 focused and frame 0 unused. A false result tells the callers to move on.
      if (level == 15) {
         return false;
      }
      if (showLifelines && level < skipUnlockLevel && state == 2 && choice == 3 && lifelineStyle == 0) {
         return false;
      }
      if (choice < lifelines.length) {
         if (lifelines[choice].frameIndex == 2) {
            return false;
         }
         if (select) {
            lifelines[choice].setFrame(1);
         } else {
            lifelines[choice].setFrame(0);
         }
         return true;
      }
      return false;
   }

   /**
    * Draws the icons in a centred row 1 pixel apart, shifted left by half the timer width when the
    * fourth lifeline is on so the timer fits; nothing is drawn in bonus mode or at level 15.
    * Example: four 30-pixel icons on a 176-pixel screen start at (176 - 120 - 2) / 2 = 27 before
    * the shift.
    */
   public final void drawLifelines(Graphics g, int baseline) {
      if (!bonusMode && level != 15) {
         int y = baseline + lifelineOffsetY;
         int x = (screenWidth - lifelines[0].getWidth() * lifelines.length - 2) / 2;
         if (showLifelines) {
            x -= timerSprite.getWidth() >> 1;
         }
         for (int i = 0; i < lifelines.length; i++) {
            lifelines[i].paint(g, x, y);
            x += lifelines[i].getWidth() + 1;
         }
         return;
      }
   }

   /**
    * The end-screen image replaces the background while set. In style 1 with a text 102 code other
    * than en, the money tree gets a plain fill; without a background image a different plain fill
    * is used.
    */
   public final void drawBackground(Graphics g) {
      if (background != null) {
         if (endScreen != null) {
            endScreen.draw(g, 0, 0);
            return;
         }
         if (state == 4 && backgroundStyle == 1 && !MillionaireCanvas.texts[102].equals("en")) {
            MillionaireCanvas.fillBackground(g, 2629720);
            return;
         }
         background.draw(g, 0, 0);
         return;
      }
      if (state == 4 && backgroundStyle == 1 && !MillionaireCanvas.texts[102].equals("en")) {
         MillionaireCanvas.fillBackground(g, 2629720);
         return;
      }
      MillionaireCanvas.fillBackground(g, 4335997);
   }

   /**
    * True when the level appears in safeLevels.
    */
   private static boolean isSafeLevel(int checkedLevel) {
      for (int i = 0; i < safeLevels.length; i++) {
         if (safeLevels[i] == checkedLevel) {
            return true;
         }
      }
      return false;
   }

   /**
    * Draws the prize ladder from maxLevel down to 1 under the lifeline strip, shifted by
    * moneyTreeY. Column widths come from the top prize text and the level number; the clip keeps
    * rows off the lifeline strip, rows above the top are skipped, and drawing stops below the
    * screen.
    */
   private void drawMoneyTree(Graphics g) {
      int prizeWidth = TextRenderer.stringWidth(11, prizeTexts[maxLevel].toUpperCase());
      int numberWidth = TextRenderer.stringWidth(11, "" + maxLevel);
      int rowWidth = prizeWidth + numberWidth + ellipseSprite.getWidth() + 4;
      int leftX = (screenWidth - rowWidth) / 2;
      drawLifelines(g, 0);
      int rowY = this.moneyTreeY + (lifelines[0].getHeight() + lifelineOffsetY + 10 - 3);
      for (int row = maxLevel; row > 0; row--) {
         g.setClip(0, lifelines[0].getHeight() + lifelineOffsetY + 10 - 3 - 4, screenWidth, screenHeight);
         if (rowY >= screenHeight) {
            break;
         }
         if (rowY - 1 + 10 >= 0) {
            // The current level's row gets the glowing lozenge in style 0 or a filled bar in style
            // 1.
            if (row == level) {
               MillionaireCanvas.setColor(g, 15907854);
               int barY = rowY + 1;
               if (moneyTreeStyle == 0) {
                  moneyTreeLabel.setPosition(0, barY - 4);
                  moneyTreeLabel.draw(g);
                  if (glowLeft != null && moneyTreeLabel.state == MenuItem.MENU_SHOW_SMALL_ANIM) {
                     glowLeft.setPosition(0, barY - 4 - (glowLeft.getHeight() - moneyTreeLabel.boxHeight >> 1));
                     glowLeft.paint(g, 0, 0);
                     glowRight.setPosition(glowLeft.getWidth(), barY - 4 - (glowRight.getHeight() - moneyTreeLabel.boxHeight >> 1));
                     glowRight.paint(g, 0, 0);
                  }
               } else {
                  g.fillRect(leftX - 5, barY, rowWidth + 10, 11);
               }
            }
            int fontId = 13;
            int color = 15907854;
            // Text colour: white on the current row (black when text 12 is "1"), white in font 11
            // for milestone rows, font 13 otherwise.
            if (row == level) {
               MillionaireCanvas.setColor(g, 16777215);
               color = 16777215;
               fontId = 12;
               if (MillionaireCanvas.texts[12].equals("1")) {
                  color = 0;
               }
            } else if (isSafeLevel(row)) {
               fontId = 11;
               color = 16777215;
            } else {
               MillionaireCanvas.setColor(g, 15907854);
            }
            g.setClip(0, lifelines[0].getHeight() + lifelineOffsetY + 10 - 3 - 4, screenWidth, screenHeight);
            TextRenderer.drawInColor(fontId, g, "" + row, leftX + numberWidth, rowY, Graphics.TOP | Graphics.RIGHT, color);
            TextRenderer.drawInColor(fontId, g, prizeTexts[row].toUpperCase(), leftX + rowWidth - prizeWidth, rowY,
                  Graphics.TOP | Graphics.LEFT, color);
            // A marker is drawn on every row already reached.
            if (row <= level) {
               ellipseSprite.paintFrame(g, 0, leftX + numberWidth + 2,
                     2 + rowY + (TextRenderer.getLineHeight(11) - ellipseSprite.getHeight()) / 2);
            }
         }
         if (moneyTreeStyle == 0) {
            rowY += moneyTreeLabel.boxHeight + 3;
         } else {
            rowY += 10;
         }
      }
      g.setClip(0, 0, screenWidth, screenHeight);
      // Arrows show there are rows above (offset below 0) or below (offset above the bottom
      // limit).
      if (moneyTreeScrolls) {
         if (this.moneyTreeY < 0) {
            MillionaireCanvas.sprites[3].draw(g, screenWidth - MillionaireCanvas.sprites[3].width - 1, 0);
         }
         int minY = screenHeight - moneyTreeHeight - labelPanel.getHeight() - 5;
         if (this.moneyTreeY > minY) {
            MillionaireCanvas.sprites[2].draw(g, screenWidth - MillionaireCanvas.sprites[2].width - 1,
                  MillionaireCanvas.sprites[3].height);
         }
      }
   }

   /**
    * Draws the frame in layers: background on full repaints, then the question screen, the cheque,
    * the tree, result or poll panel, the labels, the buttons of the current state and the
    * softkeys, and finally clears repaintAll.
    */
   public final void paint(Graphics g) {
      if (state == 0) {
         return;
      }
      int timerX = screenWidth - timerSprite.getWidth() - 1;
      if (repaintAll) {
         drawBackground(g);
      }
      // The question screen is skipped while the tree, results, cheque or win animation are shown.
      if (!moneyTreeVisible && state != 10 && state != 11 && state != 12 && state != 13 && state != 17) {
         if (level == 15 && orderHintLabel != null) {
            orderHintLabel.draw(g);
         }
         if (!pollVisible && level != 15) {
            drawLifelines(g, 0);
         }
         if (bonusMode && (state == 1 || state == 2 || state == 3)) {
            bonusLabel.draw(g);
         }
         if (state != 8 && state != 4 && state != 9) {
            if (!pollVisible && repaintAll) {
               if (level != 15 && !bonusMode) {
                  // The prize for the level being played (level + 1) is drawn at the bottom.
                  MillionaireCanvas.drawCentered(g, prizeTexts[level + 1].toUpperCase(), screenWidth >> 1,
                        screenHeight - 1 - 3, Graphics.BOTTOM | Graphics.HCENTER);
               }
            }
            if (!pollVisible) {
               // The timer frame grows with elapsed time over frames 1 to count - 1, drawn on top
               // of frame 0. Example: 10 frames with 30000 of 40000 ms left gives 10000 * 9 /
               // 40000 = 2. Seconds are rounded up, so 1 ms left still shows 1.
               int frame = (timeLimit - timeLeft) * (timerSprite.getFrameCount() - 1) / timeLimit;
               timerSprite.paintFrame(g, 0, timerX, 3);
               timerSprite.paintFrame(g, frame, timerX, 3);
               TextRenderer.draw(4, g, "" + (timeLeft + 999) / 1000, timerX + (timerSprite.getWidth() >> 1),
                     3 + (timerSprite.getHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
            }
         }
      }
      // During the cheque the end screen flashes white for flashFrames frames and then shows while
      // the cheque is on screen. Sparks behind the cheque, the cheque, the name and date, the
      // amount, front sparks and the pen follow in that order.
      if (state == 13) {
         if (endScreen != null && chequeSprite.offsetX < screenWidth) {
            if (flashFrames > 0) {
               g.setColor(16777215);
               g.fillRect(0, 0, screenWidth, screenHeight);
               flashFrames--;
            } else if (endScreen != null) {
               endScreen.draw(g, 0, 0);
            }
         }
         for (int i = 0; i < sparkCount; i++) {
            if (!sparkInFront[i] && sparks[i].offsetX + sparks[i].getWidth() > 0 && sparks[i].offsetY < screenHeight) {
               sparks[i].paint(g, 0, 0);
            }
         }
         chequeSprite.paint(g, 0, 0);
         // Name and date are clipped at the pen's x while it writes them; the amount is clipped
         // likewise in pen stage 3.
         if (chequeStage >= 1) {
            if (penStage != 3 && penStage != 2) {
               g.setClip(0, 0, penSprite.offsetX, screenHeight);
            }
            int nameLength = 1000;
            if (1000 > SaveSlots.getCurrentSlotName().length()) {
               nameLength = SaveSlots.getCurrentSlotName().length();
            }
            TextRenderer.drawInColor(14, g, SaveSlots.getCurrentSlotName().substring(0, nameLength), chequeSprite.offsetX + 48,
                  chequeSprite.offsetY + 41, Graphics.BOTTOM | Graphics.HCENTER, ColorTable.fontColors[14]);
            TextRenderer.drawInColor(14, g, MillionaireCanvas.currentDate(), chequeSprite.offsetX + 120, chequeSprite.offsetY + 36,
                  Graphics.BOTTOM | Graphics.LEFT, ColorTable.fontColors[14]);
            if (penStage == 3) {
               g.setClip(0, 0, penSprite.offsetX, screenHeight);
               if (chequeTextIsWords) {
                  TextRenderer.drawInColor(14, g, chequeText, chequeSprite.offsetX + 133 - textWidth / 2 + 15,
                        chequeSprite.offsetY + 43, Graphics.TOP | Graphics.LEFT, ColorTable.fontColors[14]);
               } else {
                  drawNumber(g, chequeText, chequeSprite.offsetX + 133 - textWidth / 2, chequeSprite.offsetY + 43);
               }
            }
         }
         g.setClip(0, 0, screenWidth, screenHeight);
         for (int i = 0; i < sparkCount; i++) {
            if (sparkInFront[i]) {
               sparks[i].paint(g, 0, 0);
            }
         }
         if (chequeStage == 1) {
            penSprite.paint(g, 0, 0);
         }
         MillionaireCanvas.drawHud(g, 8);
      }
      if (moneyTreeVisible && repaintAll) {
         drawMoneyTree(g);
      } else if (resultVisible && repaintAll) {
         if (gameFinished) {
            TextRenderer.draw(0, g, MillionaireCanvas.texts[50], centerX,
                  moneyLabels[0].posY / 2 - TextRenderer.getBaseline(0), Graphics.TOP | Graphics.HCENTER);
         }
         TextRenderer.draw(0, g, MillionaireCanvas.texts[49], moneyLabels[0].posX + moneyLabels[0].boxWidth / 2,
               moneyLabels[0].posY - TextRenderer.getBaseline(0) - 1, Graphics.TOP | Graphics.HCENTER);
      } else if (pollVisible && repaintAll) {
         // Text 10 set to "0" draws a framed panel with bars growing to pollValues and percentages
         // once finished; other values draw a grid chart straight from pollTargets.
         if (MillionaireCanvas.texts[10].equals("0")) {
            int cell;
            // cell is the bar width less 4 and the chart is 8 cells wide; bar i is centred on cell
            // 2i + 1. Example: cell 12 centres the bars 12, 36, 60 and 84 pixels from x.
            int w = (cell = barImage.width - 4) * 8;
            int h = barImage.height;
            int x = (screenWidth - w) / 2;
            // The chart sits above the softkey row, whose height is the larger of the confirm
            // sprite and a text line plus 4.
            int y = screenHeight - Math.max(confirmSprite.getHeight(), TextRenderer.getLineHeight(4) + 4) - h - cell + 6;
            int panelH = h + cell * 3 - 1;
            g.setClip(0, 0, screenWidth, screenHeight);
            MillionaireCanvas.setColor(g, 0);
            g.fillRect(x + barFrames[0].width / 2, y - (cell << 1) + barFrames[0].width / 2, w - barFrames[0].height,
                  panelH - barFrames[0].height);
            g.fillRect(x + barFrames[0].width, y - (cell << 1), w - (barFrames[0].width << 1), barFrames[0].height);
            g.fillRect(x + barFrames[0].width, y - (cell << 1) + panelH - barFrames[0].height, w - (barFrames[0].width << 1),
                  barFrames[0].height);
            g.fillRect(x, y - (cell << 1) + barFrames[0].height, 20, panelH - (barFrames[0].height << 1));
            g.fillRect(x + w - barFrames[0].width, y - (cell << 1) + barFrames[0].height, barFrames[0].width,
                  panelH - (barFrames[0].height << 1));
            barFrames[0].draw(g, x, y - (cell << 1));
            barFrames[1].draw(g, x + w - barFrames[0].width, y - (cell << 1));
            barFrames[2].draw(g, x, y - (cell << 1) + panelH - barFrames[0].height);
            barFrames[3].draw(g, x + w - barFrames[0].width, y - (cell << 1) + panelH - barFrames[0].height);
            MillionaireCanvas.setColor(g, 5790043);
            int lineY = y;
            // Eleven guide lines, one every tenth of the bar height.
            for (int i = 0; i < 11; i++) {
               g.fillRect(x, lineY, w - 1, 1);
               lineY += barImage.height / 10;
            }
            MillionaireCanvas.setColor(g, 10146499);
            g.fillRect(x + barFrames[0].width, y - (cell << 1), w - (barFrames[0].width << 1), 2);
            g.fillRect(x + barFrames[0].width, y - (cell << 1) + panelH - 2, w - (barFrames[0].width << 1), 2);
            g.fillRect(x, y - (cell << 1) + barFrames[0].height, 2, panelH - (barFrames[0].height << 1) + 1);
            g.fillRect(x + w - 2, y - (cell << 1) + barFrames[0].height, 2, panelH - (barFrames[0].height << 1) + 1);
            for (int i = 0; i < 4; i++) {
               // The bar image is clipped to its bottom part so it appears to rise; a 46% value on
               // a 100-pixel bar shows 46 pixels.
               int barHeight = h * pollValues[i] / 100;
               int barX = x + 2 * i * cell + cell - barImage.width / 2;
               g.setClip(barX, y + h - barHeight, barImage.width, barHeight);
               barImage.draw(g, barX, y);
               g.setClip(0, 0, screenWidth, screenHeight);
               barFill.draw(g, barX, y + h - barHeight - barFill.height);
               barShadow.draw(g, barX, y + h);
               MillionaireCanvas.setColor(g, 15907854);
               int labelX = barX + barImage.width / 2;
               TextRenderer.draw(4, g, answerLetters[i], labelX, y + h + 4 - 2, Graphics.TOP | Graphics.HCENTER);
               MillionaireCanvas.setColor(g, 16777215);
               if (phase == 2) {
                  TextRenderer.draw(4, g, "" + pollValues[i] + "%", labelX, y - 2 - barFill.height, Graphics.BOTTOM | Graphics.HCENTER);
               }
            }
            g.setClip(0, 0, screenWidth, screenHeight);
         } else {
            int cell;
            int w = (cell = barImage.width - 4) * 8;
            int h = barImage.height;
            int x = (screenWidth - w) / 2;
            int y = screenHeight - Math.max(confirmSprite.getHeight(), TextRenderer.getLineHeight(4) + 4) - h - cell + 3;
            int gridX = x + cell - 1;
            int gridY = y + cell - 1;
            int rows = barImage.height / cell;
            int charWidth = TextRenderer.charWidth(0, 'W');
            int margin = TextRenderer.charWidth(0, 'W') << 1;
            int panelH = h + (TextRenderer.getBaseline(0) << 1) + 4;
            drawPanel(g, x - charWidth, y + (cell << 1) - TextRenderer.getBaseline(0) - 1, w + margin, panelH, cell);
            MillionaireCanvas.setColor(g, 7641041);
            for (int i = 1; i < 8; i++) {
               g.fillRect(gridX, y, 2, h);
               gridX += cell;
            }
            for (int i = 1; i < rows; i++) {
               g.fillRect(x, gridY, w, 2);
               gridY += cell;
            }
            g.drawRect(x, y, w - 1, h - 1);
            for (int i = 0; i < 4; i++) {
               int barHeight = h * pollTargets[i] / 100;
               int barX = x + 2 * i * cell + cell - barImage.width / 2;
               g.setClip(barX, y + h - barHeight, barImage.width, barHeight);
               barImage.draw(g, barX, y);
               g.setClip(0, 0, screenWidth, screenHeight);
               MillionaireCanvas.setColor(g, 15907854);
               int labelX = barX + barImage.width / 2;
               int labelY = y + h + 2;
               TextRenderer.draw(0, g, answerLetters[i], labelX, labelY, Graphics.TOP | Graphics.HCENTER);
               // Small ellipses separate neighbouring bar letters.
               if (i != 0) {
                  ellipseSprite.paintFrame(g, 1, x + 2 * i * cell - ellipseSprite.getWidth() / 2,
                        labelY + (TextRenderer.getLineHeight(4) - ellipseSprite.getHeight()) / 2);
               }
               MillionaireCanvas.setColor(g, 16777215);
               TextRenderer.draw(0, g, "" + pollTargets[i] + "%", labelX, y, Graphics.BOTTOM | Graphics.HCENTER);
            }
         }
      }
      // Captions above the money labels; the first is left out on the result screen, which has its
      // own heading.
      if (moneyLabelsVisible && repaintAll) {
         if (!resultVisible) {
            TextRenderer.draw(0, g, MillionaireCanvas.texts[48], moneyLabels[0].posX + moneyLabels[1].boxWidth / 2,
                  moneyLabels[0].posY - TextRenderer.getBaseline(0) - 1, Graphics.TOP | Graphics.HCENTER);
         }
         TextRenderer.draw(0, g, MillionaireCanvas.texts[42], moneyLabels[1].posX + moneyLabels[1].boxWidth / 2,
               moneyLabels[1].posY - TextRenderer.getBaseline(0) - 1, Graphics.TOP | Graphics.HCENTER);
      }
      g.setClip(0, 0, screenWidth, screenHeight);
      // Index 4 (the question) is always drawn. In the ordering check the label at the current
      // position blinks by being drawn as state 1 on alternate frame groups, and the softkeys are
      // hidden meanwhile.
      for (int i = 0; i < activeLabels.length; i++) {
         if (i == 4) {
            activeLabels[i].draw(g);
         } else if (state == 14) {
            if (activeLabels[i].state == MenuItem.MENU_SELECT) {
               softkeysVisible = false;
               if ((MillionaireCanvas.frameCounter & 4) > 0 && i == playerOrder[orderIndex]) {
                  activeLabels[i].setState(MenuItem.MENU_SHOW_SMALL_ANIM);
                  activeLabels[i].draw(g);
                  activeLabels[i].setState(MenuItem.MENU_SELECT);
               } else {
                  activeLabels[i].draw(g);
               }
            } else {
               activeLabels[i].draw(g);
            }
         } else {
            softkeysVisible = true;
            activeLabels[i].draw(g);
         }
      }
      // Buttons for the final-answer prompt, the phone call's closing button and portrait (not for
      // the map path), or the win animation.
      if (state == 5) {
         yesButton.paint(g, 0, 0);
         noButton.paint(g, 0, 0);
      } else if (state == 6) {
         if (phase == 2) {
            yesButtonFocused.paintFrame(g, 0, 0, 0);
         }
         if (!mapLifelineActive && MillionaireCanvas.friendPortraits != null) {
            MillionaireCanvas.friendPortraits[friendOrder[MillionaireCanvas.gameHandler.friendSelection]].draw(g, 12, 32);
         }
      } else if (state == 17 && repaintAll) {
         drawFinal(g);
      }
      // The confirm softkey is hidden during the reveal and while the friend's answer waits to be
      // closed.
      if (confirmVisible && (state != 6 || phase != 2) && state != 3) {
         drawSoftkey(g, 64, confirmSprite);
      }
      if (menuVisible) {
         drawSoftkey(g, 128, menuSprite);
      }
      repaintAll = false;
   }

   /**
    * Draws the framed poll panel: a black body, the four corner images from barFrames and a
    * two-pixel border, with its top raised by two cells.
    */
   private void drawPanel(Graphics g, int x, int y, int w, int h, int cell) {
      MillionaireCanvas.setColor(g, 0);
      g.fillRect(x + barFrames[0].width / 2, y - (cell << 1) + barFrames[0].width / 2, w - barFrames[0].height,
            h - barFrames[0].height);
      g.fillRect(x + barFrames[0].width, y - (cell << 1), w - (barFrames[0].width << 1), barFrames[0].height);
      g.fillRect(x + barFrames[0].width, y - (cell << 1) + h - barFrames[0].height, w - (barFrames[0].width << 1),
            barFrames[0].height);
      g.fillRect(x, y - (cell << 1) + barFrames[0].height, 20, h - (barFrames[0].height << 1));
      g.fillRect(x + w - barFrames[0].width, y - (cell << 1) + barFrames[0].height, barFrames[0].width,
            h - (barFrames[0].height << 1));
      barFrames[0].draw(g, x, y - (cell << 1));
      barFrames[1].draw(g, x + w - barFrames[0].width, y - (cell << 1));
      barFrames[2].draw(g, x, y - (cell << 1) + h - barFrames[0].height);
      barFrames[3].draw(g, x + w - barFrames[0].width, y - (cell << 1) + h - barFrames[0].height);
      MillionaireCanvas.setColor(g, 10146499);
      g.fillRect(x + barFrames[0].width, y - (cell << 1), w - (barFrames[0].width << 1), 2);
      g.fillRect(x + barFrames[0].width, y - (cell << 1) + h - 2, w - (barFrames[0].width << 1), 2);
      g.fillRect(x, y - (cell << 1) + barFrames[0].height, 2, h - (barFrames[0].height << 1) + 1);
      g.fillRect(x + w - 2, y - (cell << 1) + barFrames[0].height, 2, h - (barFrames[0].height << 1) + 1);
   }

   /**
    * Confirm (64) sits bottom right, and menu (128) bottom left on touch devices but bottom right
    * otherwise. Without touch the confirm softkey is not drawn; only softkeyHeld records whether
    * its sprite shows frame 1. The menu softkey is hidden when softkeysVisible is false.
    */
   public final void drawSoftkey(Graphics g, int button, Sprite sprite) {
      if (button == 64) {
         softkeyDrawn = true;
         if (MillionaireCanvas.touchEnabled) {
            labelPanel.paintFrame(g, 1, screenWidth - labelPanel.getWidth(), screenHeight - labelPanel.getHeight());
            sprite.paint(g, screenWidth - sprite.getWidth(), screenHeight - sprite.getHeight());
            return;
         }
         if (sprite.sequence[sprite.frameIndex] == 1) {
            softkeyHeld = true;
            return;
         }
         softkeyHeld = false;
         return;
      }
      if (button == 128) {
         if (!softkeysVisible) {
            return;
         }
         if (MillionaireCanvas.touchEnabled) {
            labelPanel.paintFrame(g, 0, 0, screenHeight - labelPanel.getHeight());
            sprite.paint(g, 0, screenHeight - sprite.getHeight());
            return;
         }
         labelPanel.paintFrame(g, 1, screenWidth - labelPanel.getWidth(), screenHeight - labelPanel.getHeight());
         sprite.paint(g, screenWidth - sprite.getWidth() - 1, screenHeight - sprite.getHeight());
      }
   }

   /**
    * Reads one question for userLevel: from the bundled file for the text 102 code when playerKey
    * contains text 178, otherwise from the loaded pack (record 0 for level 15, 1 + level
    * otherwise). Any read failure returns null.
    */
   private QuestionData loadQuestion(int userLevel, int index) {
      InputStream fis = null;
      byte[] recordBytes = null;
      // Both branches assign the default key, so whenever no pack bytes are loaded the bundled
      // files are used.
      if (MillionaireCanvas.playedQpack == "-1" && MillionaireCanvas.playedQpackData == null) {
         MillionaireCanvas.playedQpack = MillionaireCanvas.texts[178];
      } else if (MillionaireCanvas.playedQpack != "-1" && MillionaireCanvas.playedQpackData == null) {
         MillionaireCanvas.playedQpack = MillionaireCanvas.texts[178];
      }
      if (MillionaireCanvas.playedQpack.indexOf(MillionaireCanvas.texts[178]) != -1) {
         String fileName;
         // With code en at level 3 the file is en_q3.bin, falling back to q3.bin; level 15 uses
         // en_ff.bin, then ff.bin.
         if (userLevel == 15) {
            fileName = MillionaireCanvas.texts[102] + "_" + "ff.bin";
         } else {
            fileName = MillionaireCanvas.texts[102] + "_" + "q" + userLevel + ".bin";
         }
         if ((fis = MillionaireCanvas.openResource(fileName)) == null) {
            String fallbackName;
            if (userLevel == 15) {
               fallbackName = "ff.bin";
            } else {
               fallbackName = "q" + userLevel + ".bin";
            }
            fis = MillionaireCanvas.openResource(fallbackName);
         }
      } else if (userLevel == 15) {
         recordBytes = MillionaireCanvas.extractQuestionBlock(0, MillionaireCanvas.playedQpackData);
      } else {
         recordBytes = MillionaireCanvas.extractQuestionBlock(1 + userLevel, MillionaireCanvas.playedQpackData);
      }
      try {
         DataInputStream dis;
         if (MillionaireCanvas.playedQpack.indexOf(MillionaireCanvas.texts[178]) != -1) {
            dis = new DataInputStream(fis);
         } else {
            dis = new DataInputStream(new ByteArrayInputStream(recordBytes));
         }
         // The stream holds a question count, then per question five strings (question, then
         // answers) followed, except at level 15, by the correct and second-choice answer bytes.
         // Demo play uses only the first three questions.
         int count = dis.readInt();
         if (MillionaireCanvas.isDemo()) {
            count = 3;
         }
         System.gc();
         if (index < 0) {
            // Record qqq for this level keeps a seed and how many questions were asked. A missing
            // record or an exhausted count starts a new seed from the clock.
            int randomSeed = -1;
            byte asked = 0;
            try {
               ByteArrayInputStream seedBytes = new ByteArrayInputStream(MillionaireCanvas.readStoreRecord("qqq", userLevel));
               DataInputStream seedInput;
               randomSeed = (seedInput = new DataInputStream(seedBytes)).readInt();
               asked = seedInput.readByte();
               seedInput.close();
               if (asked >= count) {
                  randomSeed = -1;
               }
            } catch (Exception ex) {}
            if (randomSeed == -1) {
               randomSeed = (int) System.currentTimeMillis();
               asked = 0;
            }
            boolean[] used = new boolean[count];
            MillionaireCanvas.seedRandom(randomSeed);
            // Replays the seeded draw so questions do not repeat until all were asked.
            for (int i = 0; i <= asked; i++) {
               // Each draw takes the pick-th unused question, so asked + 1 draws end on the next
               // one. Example: count 10 and asked 2 make the third draw the question, and 3 is
               // stored.
               int position = 0;
               int pick = MillionaireCanvas.randomBelow(count - i);
               for (int k = 0; k < count; k++) {
                  if (!used[k]) {
                     if (pick == position) {
                        questionIndex = k;
                        used[k] = true;
                        break;
                     }
                     position++;
                  }
               }
            }
            // The stored count is asked + 1; write errors are ignored.
            ByteArrayOutputStream seedOut = new ByteArrayOutputStream();
            DataOutputStream seedOutput;
            (seedOutput = new DataOutputStream(seedOut)).writeInt(randomSeed);
            seedOutput.writeByte((byte) (asked + 1));
            try {
               MillionaireCanvas.writeStoreRecord("qqq", userLevel, seedOut.toByteArray());
            } catch (Exception ex) {}
            seedOutput.close();
         } else {
            questionIndex = index;
         }
         // Skips the earlier questions, each five strings plus two bytes outside level 15.
         for (int i = 0; i < questionIndex; i++) {
            dis.readUTF();
            dis.readUTF();
            dis.readUTF();
            dis.readUTF();
            dis.readUTF();
            if (userLevel != 15) {
               dis.readByte();
               dis.readByte();
            }
         }
         String question = dis.readUTF();
         String answer1 = dis.readUTF();
         String answer2 = dis.readUTF();
         String answer3 = dis.readUTF();
         String answer4 = dis.readUTF();
         byte correct = 0;
         byte second = 0;
         if (userLevel != 15) {
            correct = dis.readByte();
            second = dis.readByte();
         }
         dis.close();
         return new QuestionData(question, answer1, answer2, answer3, answer4, correct, second, userLevel);
      } catch (Exception ex) {
         return null;
      }
   }

   /**
    * Resets everything for a new game and hands the first question to state 9 after one frame.
    * Bonus mode greys all lifelines; setting 2 starts at the ordering round (level 15). Empty
    * activeLabels with labelsHidden set means no transition is pending. Friend order is reshuffled
    * and the settings menu rebuilt.
    */
   private void resetGame() {
      lastPrize = 0;
      wonGame = false;
      cheated = false;
      walkedAway = false;
      confirmDialog = null;
      newGameDialog = null;
      restartDialog = null;
      tutorialShown = false;
      menuOpen = false;
      for (int i = 0; i < lifelines.length; i++) {
         lifelines[i].setFrame(0);
         if (bonusMode) {
            lifelines[i].setFrame(2);
         }
      }
      safeScore = 0;
      score = 0;
      bonusRound = 0;
      if (GameCanvasScreen.settingFlags[2]) {
         level = 15;
      } else {
         level = 0;
      }
      delay = 1;
      state = 9;
      MillionaireCanvas.setScreen(this);
      GameCanvasScreen.soundAction(3, 3);
      labelsHidden = true;
      menuVisible = false;
      confirmVisible = false;
      menuPressed = false;
      moneyLabelsVisible = false;
      resultVisible = false;
      gameFinished = false;
      pollVisible = false;
      moneyTreeVisible = false;
      activeLabels = new MenuItem[0];
      shuffleFriends();
      buildSettingsMenu();
   }

   /**
    * Random order of 0-7 by repeated draws: a drawn pool slot is used once and marked -1, and
    * draws continue until all eight are placed.
    */
   private void shuffleFriends() {
      byte[] pool = new byte[8];
      friendOrder = new byte[8];
      for (byte i = 0; i < pool.length; i++) {
         pool[i] = i;
      }
      int done = 0;
      int filled = 0;
      while (done == 0) {
         int pick = MillionaireCanvas.randomInt(8);
         if (pool[pick] >= 0) {
            friendOrder[filled] = pool[pick];
            pool[pick] = -1;
            filled++;
         }
         if (filled == friendOrder.length) {
            done = 1;
         }
      }
   }

   /**
    * Resumes the game saved by saveProgress, reading fields in the same order; a cleared lifeline
    * bit marks that lifeline used. A pack key other than the default reloads that pack first. If
    * anything fails, an error dialog over the main menu is shown instead.
    */
   private void loadSavedGame() {
      try {
         byte[] data = MillionaireCanvas.readStore(MillionaireCanvas.texts[102] + "save" + SaveSlots.getCurrentSlotName());
         ByteArrayInputStream bytes = new ByteArrayInputStream(data);
         DataInputStream input;
         level = (input = new DataInputStream(bytes)).readByte();
         questionIndex = input.readByte();
         byte lifelineBits = input.readByte();
         for (int i = 0; i < lifelines.length; i++) {
            if ((lifelineBits & 1 << i) == 0) {
               lifelines[i].setFrame(2);
            }
         }
         score = input.readInt();
         safeScore = input.readInt();
         MillionaireCanvas.playedQpack = input.readUTF();
         input.close();
         if (MillionaireCanvas.playedQpack.indexOf(MillionaireCanvas.texts[178]) == -1) {
            MillionaireCanvas.playedQpackData = MillionaireCanvas.loadQpack(MillionaireCanvas.playedQpack);
         }
         menuOpen = false;
         startQuestion(level, -1);
         shuffleFriends();
         MillionaireCanvas.setScreen(this);
         // Question music starts here only between level 1 and the first milestone.
         if (level < safeLevels[0] && level > 0) {
            updateMusic();
         }
         menuVisible = true;
         menuPressed = false;
         confirmVisible = false;
      } catch (Exception ex) {
         MenuScreen errorDialog;
         (errorDialog = new MenuScreen(Main.instance.game)).createTextScreen(MillionaireCanvas.texts[24],
               MillionaireCanvas.texts[51], this);
         errorDialog.setBackScreen(mainMenu, GameScreen.current);
         MillionaireCanvas.setScreen(errorDialog);
      }
      moneyTreeVisible = false;
      buildSettingsMenu();
   }

   /**
    * Collects garbage before resetting for a new game.
    */
   private void restartGame() {
      System.gc();
      resetGame();
   }

   /**
    * Cancels pending softkey actions and shows both softkeys unpressed.
    */
   public final void resetSoftkeys() {
      menuOpen = false;
      confirmPressed = false;
      menuPressed = false;
      softkeyDelay = 0;
      confirmSprite.setFrame(0);
      menuSprite.setFrame(0);
   }

   /**
    * Handles the outcome of every dialog this engine opened, found by identity. action 0 is the
    * select result, 1 the result that closes menus such as the pause and profile menus, and 2 and
    * 3 step a choice backward and forward. Most branches return; unmatched outcomes fall through
    * to the end and do nothing.
    */
   public final void onAction(MenuScreen dialog, int index, String item, byte action) throws Exception {
      int changed = 0;
      if (dialog == exitDialog) {
         exitDialog = null;
         MillionaireCanvas.stop();
         return;
      }
      // Only an action other than 0 exits here.
      if (dialog == exitConfirmDialog) {
         exitConfirmDialog = null;
         if (action == 0) {
            return;
         }
         MillionaireCanvas.stop();
         return;
      }
      // The ordering result returns to the game, where state 9 is already waiting to start level
      // 0.
      if (dialog == orderResultDialog) {
         orderResultDialog = null;
         GameCanvasScreen.soundAction(3, 3);
         MillionaireCanvas.setScreen(this);
         return;
      }
      if (dialog == resetScoresDialog) {
         resetScoresDialog = null;
         buildHighScoreTable((byte) 1, null, false, false, false);
         return;
      }
      if (dialog == exitGameDialog) {
         // Action 0 exits; any other action falls through and does nothing.
         if (action == 0) {
            exitGameDialog = null;
            bonusLabel = null;
            MillionaireCanvas.stop();
            return;
         }
      } else {
         if (dialog == busyDialog) {
            return;
         }
         if (dialog == phoneDialog) {
            // Action 0 starts the call in state 6 with a 30-frame ring; action 1 returns to the
            // question with the lifeline unused.
            if (action == 0) {
               phoneCallActive = false;
               state = 6;
               this.questionLabel.setText(null, MillionaireCanvas.texts[191], 0);
               phase = 0;
               phoneTimer = 30;
               confirmVisible = false;
               GameCanvasScreen.soundAction(3, 7);
               GameCanvasScreen.soundAction(3, 11);
               MillionaireCanvas.setScreen(this);
               resetSoftkeys();
               MillionaireCanvas.clearInput();
            } else if (action == 1) {
               MillionaireCanvas.releaseFriendPortraits();
               resetSoftkeys();
               MillionaireCanvas.clearInput();
               MillionaireCanvas.setScreen(this);
            } else if (action == 2) {
               // Actions 2 and 3 cycle through three friend slots and rebuild the dialog for the
               // new one, advancing it 10 updates at once.
               changed = 1;
               if (--friendSelection < 0) {
                  friendSelection = 2;
               }
            } else if (action == 3) {
               changed = 1;
               if (++friendSelection > 2) {
                  friendSelection = 0;
               }
            }
            if (changed != 0) {
               friendIndex = friendSelection;
               phoneDialog = new MenuScreen(Main.instance.game);
               phoneDialog.createTextScreen(MillionaireCanvas.texts[190],
                     MillionaireCanvas.texts[192 + friendOrder[friendSelection]], this);
               phoneDialog.setBackScreen(dialog, GameScreen.current);
               phoneDialog.softKeyEnabled[0] = true;
               phoneDialog.softKeyEnabled[1] = true;
               phoneDialog.showPortrait = true;
               MillionaireCanvas.setScreen(phoneDialog);
               for (int i = 0; i < 10; i++) {
                  phoneDialog.update();
               }
               return;
            }
         } else {
            if (dialog == deleteProfileDialog) {
               // The first choice deletes the current profile and opens profile selection;
               // anything else goes back to the profile menu.
               if (action == 0) {
                  if (item == MillionaireCanvas.texts[132]) {
                     SaveSlots.clearSlot(SaveSlots.currentSlot);
                     SaveSlots.save();
                     MillionaireCanvas.showProfileList(-1, mainMenu, MillionaireCanvas.texts[168]);
                     return;
                  }
                  MillionaireCanvas.setScreen(profileMenu);
                  return;
               }
               MillionaireCanvas.setScreen(profileMenu);
               return;
            }
            if (dialog == quitDialog) {
               // Leaving a game returns to the main menu, or to the upsell in demo play.
               if (action == 0) {
                  quitDialog = null;
                  endScreen = null;
                  pollVisible = false;
                  if (MillionaireCanvas.isDemo()) {
                     MillionaireCanvas.setDemoMode(4);
                  } else {
                     MillionaireCanvas.setScreen(mainMenu);
                     GameCanvasScreen.soundAction(3, 0);
                  }
                  if (bonusStarted && !bonusMode) {
                     bonusStarted = false;
                     return;
                  }
               }
            } else {
               if (dialog == MillionaireCanvas.answerMenu) {
                  // The second choice returns to the main menu; otherwise demo type 1 shows its
                  // message and other types open the store.
                  if (action == 0) {
                     if (item == MillionaireCanvas.texts[133]) {
                        MillionaireCanvas.setScreen(mainMenu);
                        GameCanvasScreen.soundAction(3, 0);
                        return;
                     }
                     if (MillionaireCanvas.demoLevel == 1) {
                        demoDialog.setBackScreen(mainMenu, GameScreen.current);
                        MillionaireCanvas.setScreen(demoDialog);
                        return;
                     }
                     MillionaireCanvas.openDemoUrl(0);
                     return;
                  }
                  MillionaireCanvas.setScreen(mainMenu);
                  GameCanvasScreen.soundAction(3, 0);
                  return;
               }
               if (dialog == settingsMenu) {
                  if (action == 0) {
                     // A checked row is recognised by its name followed by text 34 or 35, and the
                     // row index is also the flag index. Row 0 stops or restarts the sound; row 1
                     // gives a vibration sample or stops vibrating.
                     if (item.equals(MillionaireCanvas.texts[30] + " " + MillionaireCanvas.texts[34])
                           || item.equals(MillionaireCanvas.texts[30] + " " + MillionaireCanvas.texts[35])
                           || item.equals(MillionaireCanvas.texts[33] + " " + MillionaireCanvas.texts[34])
                           || item.equals(MillionaireCanvas.texts[33] + " " + MillionaireCanvas.texts[35])
                           || item.equals(MillionaireCanvas.texts[32] + " " + MillionaireCanvas.texts[34])
                           || item.equals(MillionaireCanvas.texts[32] + " " + MillionaireCanvas.texts[35])) {
                        int setting = index;
                        if (item.equals(MillionaireCanvas.texts[32] + " " + MillionaireCanvas.texts[35])) {
                           GameCanvasScreen.vibrate(100);
                        }
                        GameCanvasScreen.settingFlags[setting] = !GameCanvasScreen.settingFlags[setting];
                        dialog.setItemChecked(index, GameCanvasScreen.settingNames[index], GameCanvasScreen.settingFlags[setting]);
                        if (index == 0) {
                           if (!GameCanvasScreen.settingFlags[index]) {
                              GameCanvasScreen.soundAction(1);
                              return;
                           }
                           if (index == 0) {
                              GameCanvasScreen.soundAction(3, 5);
                              return;
                           }
                        } else if (index == 1) {
                           if (GameCanvasScreen.settingFlags[index]) {
                              GameCanvasScreen.vibrate(500);
                              return;
                           }
                           GameCanvasScreen.vibrate(0);
                        }
                        return;
                     }
                  } else if (action == 1) {
                     // On leaving, flags are packed into one byte, bit i for flag i, the form init
                     // reads. Music then resumes for the main menu, or stops when the menu came
                     // from the pause menu.
                     byte[] settings = new byte[1];
                     for (int i = 0; i < 3; i++) {
                        if (GameCanvasScreen.settingFlags[i]) {
                           settings[0] |= 1 << i;
                        }
                     }
                     MillionaireCanvas.writeStore("settings", settings);
                     if (GameCanvasScreen.settingFlags[0] && !settingsFromPause) {
                        GameCanvasScreen.soundAction(3, 0);
                        return;
                     }
                     if (settingsFromPause) {
                        GameCanvasScreen.soundAction(1);
                        return;
                     }
                  }
               } else {
                  if (dialog == languageListDialog) {
                     return;
                  }
                  if (dialog == languageChangeDialog) {
                     // Confirming a language change applies it, rebuilds the settings menu and
                     // removes the current player's save and pack key.
                     if (action == 0) {
                        MillionaireCanvas.loadLocale(languageCode);
                        buildSettingsMenu();
                        settingsMenu.setBackScreen(mainMenu, GameScreen.current);
                        settingsFromPause = false;
                        MillionaireCanvas.deleteStore(MillionaireCanvas.texts[102] + "save"
                              + SaveSlots.getCurrentSlotName());
                        MillionaireCanvas.playedQpack = "-1";
                        MillionaireCanvas.saveGame(0);
                        MillionaireCanvas.setScreen(settingsMenu);
                        return;
                     }
                  } else {
                     if (dialog == languageWarningDialog) {
                        if (action == 0) {
                           if (item == MillionaireCanvas.texts[132]) {
                              MillionaireCanvas.loadLocale(languageCode);
                              buildSettingsMenu();
                              settingsMenu.setBackScreen(mainMenu, GameScreen.current);
                              settingsFromPause = false;
                              MillionaireCanvas.setScreen(settingsMenu);
                              return;
                           }
                           MillionaireCanvas.setScreen(languageListDialog);
                           return;
                        }
                        return;
                     }
                     // Selecting a profile resets the pack key. With profileMode -1, a profile
                     // still named text 167 goes to name entry and other names to the main menu.
                     // Modes 1 and 3 show a notice for such an unnamed profile; mode 1 otherwise
                     // switches the canvas to state 11.
                     if (dialog == profileListDialog) {
                        int showNotice = 0;
                        if (action == 0) {
                           SaveSlots.currentSlot = index;
                           MillionaireCanvas.playedQpack = MillionaireCanvas.texts[178];
                           if (profileMode == -1) {
                              if (SaveSlots.slotNames[SaveSlots.currentSlot].equals(MillionaireCanvas.texts[167])) {
                                 MillionaireCanvas.resetInput();
                                 MillionaireCanvas.inputState = 0;
                                 profileNameDialog = new MenuScreen(Main.instance.game);
                                 profileNameDialog.createListScreen(MillionaireCanvas.texts[169], null, new String[]{" "},
                                       true, 0, MillionaireCanvas.gameHandler);
                                 profileNameDialog.setBackScreen(mainMenu, Main.instance.game);
                                 profileNameDialog.softKeyEnabled[0] = false;
                                 profileNameDialog.softKeyEnabled[1] = false;
                                 MillionaireCanvas.setScreen(profileNameDialog);
                              } else {
                                 MillionaireCanvas.setScreen(mainMenu);
                              }
                           } else if (profileMode != 0) {
                              if (profileMode == 1) {
                                 if (SaveSlots.getCurrentSlotName().equals(MillionaireCanvas.texts[167])) {
                                    showNotice = 1;
                                 } else {
                                    MillionaireCanvas.state = 11;
                                 }
                              } else if (profileMode != 2 && profileMode == 3
                                    && SaveSlots.getCurrentSlotName().equals(MillionaireCanvas.texts[167])) {
                                 showNotice = 1;
                              }
                           }
                           if (showNotice != 0) {
                              MenuScreen connectionFailureDialog;
                              (connectionFailureDialog = new MenuScreen(Main.instance.game)).createTextScreen(
                                    MillionaireCanvas.texts[167], MillionaireCanvas.texts[176], this);
                              connectionFailureDialog.setBackScreen(dialog, GameScreen.current);
                              connectionFailureDialog.softKeyEnabled[0] = false;
                              connectionFailureDialog.softKeyEnabled[1] = true;
                              MillionaireCanvas.setScreen(connectionFailureDialog);
                           }
                        }
                        return;
                     }
                     if (dialog == highScoreDialog) {
                        // Opens the score table with the new entry focused. Each entry takes two
                        // rows, so row = rank * 2, and the list scrolls to show it.
                        if (action == 0) {
                           highScoreDialog = null;
                           buildHighScoreTable((byte) 0, mainMenu, false, true, false);
                           highScoreList.selectedIndex = highScoreIndex * 2;
                           if (highScoreList.selectedIndex >= highScoreList.scrollOffset + highScoreList.visibleCount) {
                              highScoreList.scrollOffset = highScoreList.selectedIndex - highScoreList.visibleCount + 1;
                              highScoreList.scrolled = true;
                              highScoreList.items[highScoreList.selectedIndex].animator.setFrame(4);
                           }
                           return;
                        }
                     } else if (dialog == highScoreList) {
                        // Leaving the table continues the game end: a won game goes to the bonus
                        // offer or the parent screen, a walk-away to the parent, others to the
                        // retry dialog.
                        if (action == 0) {
                           highScoreList = null;
                           int showRound = 1;
                           if (wonGame) {
                              showRound = 0;
                              if (bonusEnabled) {
                                 offerBonusGame();
                              } else {
                                 if (GameCanvasScreen.settingFlags[0]) {
                                    GameCanvasScreen.soundAction(3, 0);
                                 }
                                 MillionaireCanvas.setScreen(dialog.resultScreen);
                                 endScreen = null;
                              }
                           }
                           if (showRound != 0) {
                              if (walkedAway) {
                                 if (GameCanvasScreen.settingFlags[0]) {
                                    GameCanvasScreen.soundAction(3, 0);
                                 }
                                 MillionaireCanvas.setScreen(dialog.resultScreen);
                                 return;
                              }
                              offerRetry();
                           }
                           return;
                        }
                        // Actions 2 and 3 switch table 0 between scores and prizes, then run 10
                        // list updates and restore the selection.
                        if (action == 2 && scoreTable != 1) {
                           showPrizes = !showPrizes;
                           fillScoreColumn((byte) 0, showPrizes);
                           for (int i = 0; i < 10; i++) {
                              highScoreList.update();
                           }
                           highScoreList.selectedIndex = index;
                           return;
                        }
                        if (action == 3 && scoreTable != 1) {
                           showPrizes = !showPrizes;
                           fillScoreColumn((byte) 0, showPrizes);
                           for (int i = 0; i < 10; i++) {
                              highScoreList.update();
                           }
                           highScoreList.selectedIndex = index;
                           return;
                        }
                        // Back clears the canvas score queue and drops the list; menu music
                        // resumes only when it returns to the main menu.
                        if (action == 1) {
                           MillionaireCanvas.leaderNames.removeAllElements();
                           highScoreList = null;
                           if (GameCanvasScreen.settingFlags[0] && dialog.resultScreen == mainMenu) {
                              GameCanvasScreen.soundAction(3, 0);
                              return;
                           }
                        }
                     } else if (dialog == soundPrompt) {
                        // The first choice turns sound on; confirming builds the main menu through
                        // buildMainMenus.
                        if (dialog.selectedIndex == 0) {
                           GameCanvasScreen.settingFlags[0] = true;
                        } else {
                           GameCanvasScreen.settingFlags[0] = false;
                        }
                        settingsMenu.setItemChecked(0, GameCanvasScreen.settingNames[0], GameCanvasScreen.settingFlags[0]);
                        if (action == 0) {
                           soundPrompt = null;
                           buildMainMenus();
                           GameScreen.current.showSplash();
                           return;
                        }
                     } else if (dialog == helpMenu) {
                        helpDialog = null;
                        helpDialog = new MenuScreen(Main.instance.game);
                        System.gc();
                        if (action == 0) {
                           String keyName;
                           if (MillionaireCanvas.touchEnabled) {
                              keyName = MillionaireCanvas.texts[101];
                           } else {
                              keyName = MillionaireCanvas.texts[100];
                           }
                           if (item == MillionaireCanvas.texts[27]) {
                              String helpText = MillionaireCanvas.formatText(108, new String[]{keyName, keyName, keyName});
                              helpDialog.createTextScreen(item, helpText, this);
                           } else {
                              String helpText;
                              if (item == MillionaireCanvas.texts[26]) {
                                 helpText = MillionaireCanvas.formatText(107, new String[]{showLifelines ? "4" : "3"});
                                 helpDialog.createTextScreen(item, helpText, this);
                              } else if (item == MillionaireCanvas.texts[29]) {
                                 helpText = MillionaireCanvas.getText(112);
                                 helpDialog.createTextScreen(item, helpText, this);
                              } else if (item == MillionaireCanvas.texts[28]) {
                                 helpText = "";
                                 if (!showLifelines) {
                                    helpText = MillionaireCanvas.formatText(109, new String[]{"3"});
                                 } else if (showLifelines && lifelineStyle == 0) {
                                    helpText = MillionaireCanvas.formatText(110, new String[]{"4"});
                                 } else if (showLifelines && lifelineStyle == 1) {
                                    helpText = MillionaireCanvas.formatText(111, new String[]{"4"});
                                 }
                                 helpDialog.createTextScreen(item, helpText, this);
                              }
                           }
                           helpDialog.setBackScreen(dialog, GameScreen.current);
                           MillionaireCanvas.setScreen(helpDialog);
                           return;
                        }
                     } else {
                        if (dialog == helpDialog) {
                           helpDialog = null;
                           return;
                        }
                        if (dialog == newGameDialog) {
                           resetGame();
                           return;
                        }
                        if (dialog == restartDialog) {
                           resetGame();
                           MillionaireCanvas.setScreen(this);
                           return;
                        }
                        // While a tutorial is pending, select is ignored and any other action goes
                        // on to the score table.
                        if (dialog == confirmDialog) {
                           if (action == 0) {
                              if (tutorialPending) {
                                 return;
                              }
                           } else if (tutorialPending) {
                              tutorialPending = false;
                              showHighScoreTable((byte) 0, returnScreen, false);
                              tutorialDialog = null;
                              return;
                           }
                        } else if (dialog == continueDialog) {
                           // The first choice resumes the saved game; otherwise a new one starts
                           // unless canvas requests are still queued.
                           if (action == 0) {
                              continueDialog = null;
                              if (item == MillionaireCanvas.texts[132]) {
                                 loadSavedGame();
                                 return;
                              }
                              if (MillionaireCanvas.qpackList.size() > 0) {
                                 return;
                              }
                              restartGame();
                              return;
                           }
                        } else if (dialog == MillionaireCanvas.connectionFailureDialog) {
                           if (action == 0) {
                              MillionaireCanvas.setScreen(mainMenu);
                              GameCanvasScreen.soundAction(3, 0);
                              return;
                           }
                        } else if (dialog != MillionaireCanvas.infoDialog && dialog != MillionaireCanvas.alertDialog) {
                           if (dialog == languageDialog) {
                              if (action == 0) {
                                 GameScreen.current.reloadLanguage(dialog.selectedIndex);
                                 return;
                              }
                           } else if (dialog == MillionaireCanvas.packDialog) {
                              // The chosen entry becomes the pack key; entry 0 uses the bundled
                              // questions, others load their pack first.
                              if (action == 0) {
                                 MillionaireCanvas.playedQpack = item;
                                 if (index == 0) {
                                    GameCanvasScreen.soundAction(1);
                                    MillionaireCanvas.playedQpackData = null;
                                    restartGame();
                                    return;
                                 }
                                 MillionaireCanvas.playedQpackData = MillionaireCanvas.loadQpack(item);
                                 restartGame();
                                 return;
                              }
                           } else if (dialog != mainMenu && dialog != pauseMenu) {
                              // Profile menu: back returns to the main menu, and in demo play
                              // every entry shows the demo limit. Text 172 checks the test profile
                              // and canConnect before switching the canvas to state 11; text 173
                              // switches directly; text 174 asks to delete; text 209 shows
                              // statistics; an unmatched entry calls openProfileMenu with index
                              // -1.
                              if (dialog == profileMenu) {
                                 if (action == 1) {
                                    MillionaireCanvas.setScreen(mainMenu);
                                    return;
                                 }
                                 if (action == 0) {
                                    int menuIndex = -1;
                                    int openMenu = 1;
                                    if (MillionaireCanvas.isDemo()) {
                                       showDemoLimit(dialog);
                                       return;
                                    }
                                    if (item == MillionaireCanvas.texts[171]) {
                                       menuIndex = 0;
                                       openMenu = 0;
                                       SaveSlots.openSlotInfo(SaveSlots.currentSlot);
                                    } else if (item == MillionaireCanvas.texts[172]) {
                                       menuIndex = 1;
                                       openMenu = 0;
                                       if (SaveSlots.isCheatSlot()) {
                                          MenuScreen infoDialog;
                                          (infoDialog = new MenuScreen(Main.instance.game)).setBackScreen(dialog,
                                                GameScreen.current);
                                          infoDialog.createTextScreen(MillionaireCanvas.texts[172],
                                                MillionaireCanvas.getText(223), this);
                                          MillionaireCanvas.setScreen(infoDialog);
                                          return;
                                       }
                                       if (!MillionaireCanvas.hasScoreToUpload()) {
                                          MenuScreen infoDialog;
                                          (infoDialog = new MenuScreen(Main.instance.game)).setBackScreen(dialog,
                                                GameScreen.current);
                                          infoDialog.createTextScreen(MillionaireCanvas.texts[172],
                                                MillionaireCanvas.formatText(206,
                                                      new String[]{"" + SaveSlots.slotUploadedScore[SaveSlots.currentSlot]}),
                                                this);
                                          MillionaireCanvas.setScreen(infoDialog);
                                       } else {
                                          MillionaireCanvas.protocolState = 4;
                                          MillionaireCanvas.state = 11;
                                          GameCanvasScreen.soundAction(1);
                                       }
                                    } else if (item == MillionaireCanvas.texts[173]) {
                                       menuIndex = 2;
                                       openMenu = 0;
                                       MillionaireCanvas.protocolState = 5;
                                       MillionaireCanvas.state = 11;
                                       GameCanvasScreen.soundAction(1);
                                    } else if (item == MillionaireCanvas.texts[174]) {
                                       menuIndex = 4;
                                       openMenu = 0;
                                       deleteProfileDialog = new MenuScreen(Main.instance.game);
                                       deleteProfileDialog.setBackScreen(dialog, GameScreen.current);
                                       deleteProfileDialog.footerItem = new MenuItem(null,
                                             SaveSlots.slotNames[SaveSlots.currentSlot], 0, 38, 0, MenuItem.ITEM_TYPE_LINE, 0, this);
                                       deleteProfileDialog.createListScreen(MillionaireCanvas.texts[175], null,
                                             new String[]{MillionaireCanvas.texts[132], MillionaireCanvas.texts[133]},
                                             true, 0, this);
                                       MillionaireCanvas.setScreen(deleteProfileDialog);
                                    } else if (item == MillionaireCanvas.texts[209]) {
                                       openMenu = 0;
                                       showStats();
                                    }
                                    if (openMenu != 0) {
                                       MillionaireCanvas.showProfileList(menuIndex, dialog, item);
                                    }
                                    return;
                                 }
                              } else if (dialog == MillionaireCanvas.downloadDialog) {
                                 if (action == 0) {
                                    MillionaireCanvas.protocolState = 6;
                                    MillionaireCanvas.state = 11;
                                    GameCanvasScreen.soundAction(1);
                                    return;
                                 }
                                 if (action == 1) {
                                    MillionaireCanvas.setScreen(profileMenu);
                                    return;
                                 }
                              } else {
                                 if (dialog == MillionaireCanvas.waitDialog) {
                                    return;
                                 }
                                 if (dialog == tutorialDialog) {
                                    if (action == 0) {
                                       if (tutorialMode == 1 && !tutorialSeen) {
                                          tutorialPending = true;
                                          return;
                                       }
                                       return;
                                    }
                                    tutorialSeen = false;
                                    tutorialPending = false;
                                    showHighScoreTable((byte) 0, returnScreen, false);
                                    tutorialDialog = null;
                                    return;
                                 }
                                 if (dialog == extraDialog) {
                                    return;
                                 }
                                 if (dialog == walkAwayDialog) {
                                    if (action == 0) {
                                       walkAwayDialog = null;
                                       walkAway();
                                       return;
                                    }
                                    if (action == 1) {
                                       walkAwayDialog = null;
                                       menuOpen = true;
                                       MillionaireCanvas.setScreen(pauseMenu);
                                       softkeyDelay = 4;
                                       return;
                                    }
                                 } else {
                                    // Statistics: actions 2 and 3 page through the eight pages and
                                    // restart the name and value cycle; any other action closes
                                    // back to the profile menu.
                                    if (statsDialog != null && (dialog == statsDialog
                                          || statsDialog.subMenu != null && dialog == statsDialog.subMenu)) {
                                       if (action == 2) {
                                          if (--statsPage < 0) {
                                             statsPage = 7;
                                          }
                                          statsTick = 0;
                                          refreshStats();
                                          return;
                                       }
                                       if (action == 3) {
                                          if (++statsPage >= 8) {
                                             statsPage = 0;
                                          }
                                          statsTick = 0;
                                          refreshStats();
                                          return;
                                       }
                                       statsDialog.subMenu = null;
                                       statsDialog = null;
                                       MillionaireCanvas.setScreen(profileMenu);
                                       return;
                                    }
                                    // Bonus offer: the second choice returns to the main menu and
                                    // any other choice starts a bonus game; action 1 also returns
                                    // to the main menu.
                                    if (bonusOfferDialog != null && (dialog == bonusOfferDialog
                                          || bonusOfferDialog.subMenu != null && dialog == bonusOfferDialog.subMenu)) {
                                       if (action == 0) {
                                          bonusOfferDialog = null;
                                          if (item == MillionaireCanvas.texts[132]) {
                                             bonusMode = true;
                                             newGame(dialog);
                                             return;
                                          }
                                          if (item == MillionaireCanvas.texts[133]) {
                                             if (GameCanvasScreen.settingFlags[0]) {
                                                GameCanvasScreen.soundAction(3, 0);
                                             }
                                             MillionaireCanvas.setScreen(mainMenu);
                                             return;
                                          }
                                          bonusMode = true;
                                          newGame(dialog);
                                          return;
                                       }
                                       if (action == 1) {
                                          bonusOfferDialog = null;
                                          if (GameCanvasScreen.settingFlags[0]) {
                                             GameCanvasScreen.soundAction(3, 0);
                                          }
                                          MillionaireCanvas.setScreen(mainMenu);
                                          return;
                                       }
                                    } else if (retryDialog != null && (dialog == retryDialog
                                          || retryDialog.subMenu != null && dialog == retryDialog.subMenu)) {
                                       if (action == 0) {
                                          retryDialog = null;
                                          if (item == MillionaireCanvas.texts[132]) {
                                             bonusMode = false;
                                             GameCanvasScreen.soundAction(1);
                                             restartGame();
                                             return;
                                          }
                                          if (item == MillionaireCanvas.texts[133]) {
                                             MillionaireCanvas.setScreen(mainMenu);
                                             GameCanvasScreen.soundAction(3, 0);
                                             return;
                                          }
                                          bonusMode = false;
                                          GameCanvasScreen.soundAction(1);
                                          restartGame();
                                          return;
                                       }
                                       if (action == 1) {
                                          MillionaireCanvas.setScreen(mainMenu);
                                          GameCanvasScreen.soundAction(3, 0);
                                          return;
                                       }
                                    } else if (dialog == highScoresMenu) {
                                       if (action == 1) {
                                          highScoresMenu = null;
                                          MillionaireCanvas.setScreen(mainMenu);
                                          return;
                                       }
                                       if (item == MillionaireCanvas.texts[210]) {
                                          if (MillionaireCanvas.isDemo()) {
                                             showDemoLimit(dialog);
                                             return;
                                          }
                                          buildHighScoreTable((byte) 0, mainMenu, true, true, false);
                                          highScoreList.softKeyEnabled[1] = true;
                                          return;
                                       }
                                       if (item == MillionaireCanvas.texts[16]) {
                                          if (MillionaireCanvas.isDemo()) {
                                             showDemoLimit(dialog);
                                             return;
                                          }
                                          GameCanvasScreen.soundAction(1);
                                          MillionaireCanvas.protocolState = 8;
                                          MillionaireCanvas.state = 11;
                                          return;
                                       }
                                    } else if (dialog == friendMapDialog) {
                                       // Map: the first select opens the yes/no prompt, the second
                                       // starts the call at phase 0 and frees the map art; action
                                       // 1 closes the map and leaves the lifeline unused.
                                       if (action == 0) {
                                          if (mapConfirming == 0) {
                                             mapConfirming = 1;
                                             mapPromptLabel.setState(MenuItem.MENU_SHOW_SMALL_BEGIN);
                                             confirmChoice = 1;
                                             return;
                                          }
                                          this.questionLabel.setText(null, MillionaireCanvas.texts[47], 0);
                                          phase = 0;
                                          phoneTimer = 30;
                                          state = 6;
                                          releaseMapImages();
                                          resetSoftkeys();
                                          MillionaireCanvas.clearInput();
                                          MillionaireCanvas.setScreen(this);
                                          return;
                                       }
                                       if (action == 1) {
                                          releaseMapImages();
                                          mapLifelineActive = false;
                                          resetSoftkeys();
                                          MillionaireCanvas.clearInput();
                                          MillionaireCanvas.setScreen(this);
                                          return;
                                       }
                                       // Actions 2 and 3 move one position only when the marker is
                                       // at rest; past either end the target wraps and the marker
                                       // travels across from the opposite end.
                                       if (action == 2) {
                                          if (mapTo == mapFrom) {
                                             mapTo--;
                                             if (mapTo < 0) {
                                                mapTo = MillionaireCanvas.mapPoints.length - 1;
                                                mapFrom = 0;
                                                return;
                                             }
                                          }
                                       } else if (action == 3 && mapTo == mapFrom) {
                                          mapTo++;
                                          if (mapTo >= MillionaireCanvas.mapPoints.length) {
                                             mapTo = 0;
                                             mapFrom = MillionaireCanvas.mapPoints.length - 1;
                                             return;
                                          }
                                       }
                                    } else if (dialog == SaveSlots.currentDialog) {
                                       if (action == 1) {
                                          SaveSlots.currentDialog = null;
                                          MillionaireCanvas.setScreen(profileMenu);
                                          return;
                                       }
                                    } else if (dialog == bonusCompleteDialog) {
                                       if (action == 0) {
                                          bonusCompleteDialog = null;
                                          MillionaireCanvas.setScreen(mainMenu);
                                          GameCanvasScreen.soundAction(3, 0);
                                          return;
                                       }
                                    } else if (dialog == profileCreatedDialog && action == 0) {
                                       profileCreatedDialog = null;
                                       MillionaireCanvas.showProfileList(-1, mainMenu, MillionaireCanvas.texts[168]);
                                    }
                                 }
                              }
                           } else if (action == 1) {
                              // Closing the pause menu resumes play and its music.
                              if (dialog == pauseMenu) {
                                 pauseMenu = null;
                                 menuOpen = false;
                                 resetSoftkeys();
                                 MillionaireCanvas.clearInput();
                                 updateMusic();
                                 return;
                              }
                           } else if (action == 0) {
                              // In demo play the first entry opens the demo message or the store,
                              // and the play entries show the upsell.
                              if (MillionaireCanvas.isDemo() && item == (String) MillionaireCanvas.demoText(0)) {
                                 if (MillionaireCanvas.demoLevel == 1) {
                                    demoDialog.setBackScreen(dialog, GameScreen.current);
                                    MillionaireCanvas.setScreen(demoDialog);
                                 } else {
                                    MillionaireCanvas.openDemoUrl(0);
                                 }
                              }
                              if (item == MillionaireCanvas.texts[25]) {
                                 bonusMode = false;
                                 newGame(dialog);
                                 return;
                              }
                              if (item == MillionaireCanvas.texts[232] || item == MillionaireCanvas.texts[123]) {
                                 if (MillionaireCanvas.isDemo()) {
                                    MillionaireCanvas.setDemoMode(2);
                                    return;
                                 }
                                 newGame(dialog);
                                 return;
                              }
                              if (item == MillionaireCanvas.texts[24]) {
                                 if (dialog == pauseMenu) {
                                    resetSoftkeys();
                                    MillionaireCanvas.setScreen(this);
                                    updateMusic();
                                    MillionaireCanvas.clearInput();
                                    return;
                                 }
                              } else {
                                 // The scores entry opens a two-entry menu (texts 210 and 16) when
                                 // networking and the host property exist; otherwise the local
                                 // table opens with back enabled.
                                 if (item == MillionaireCanvas.texts[15]) {
                                    if (MillionaireCanvas.highscoreUpload
                                          && MillionaireCanvas.getJadProperty("Glu-Host") != null) {
                                       highScoresMenu = new MenuScreen(Main.instance.game);
                                       highScoresMenu.createListScreen(MillionaireCanvas.texts[15], null,
                                             new String[]{MillionaireCanvas.texts[210], MillionaireCanvas.texts[16]},
                                             true, 0, this);
                                       highScoresMenu.softKeyEnabled[0] = true;
                                       highScoresMenu.softKeyEnabled[1] = true;
                                       softkeyDelay = 4;
                                       MillionaireCanvas.setScreen(highScoresMenu);
                                       return;
                                    }
                                    if (MillionaireCanvas.isDemo()) {
                                       showDemoLimit(dialog);
                                       return;
                                    }
                                    buildHighScoreTable((byte) 0, mainMenu, true, true, false);
                                    highScoreList.softKeyEnabled[1] = true;
                                    return;
                                 }
                                 if (item == MillionaireCanvas.texts[16]) {
                                    showHighScoreTable((byte) 1, dialog, true);
                                    return;
                                 }
                                 // settingsFromPause records where the settings menu was opened
                                 // from, which decides what leaving it does.
                                 if (item == MillionaireCanvas.texts[17]) {
                                    buildSettingsMenu();
                                    settingsMenu.setBackScreen(dialog, GameScreen.current);
                                    if (dialog == mainMenu) {
                                       settingsFromPause = false;
                                    } else {
                                       settingsFromPause = true;
                                    }
                                    MillionaireCanvas.setScreen(settingsMenu);
                                    return;
                                 }
                                 if (item == MillionaireCanvas.texts[166]) {
                                    profileMenu.setBackScreen(dialog, GameScreen.current);
                                    profileMenu.selectedIndex = 0;
                                    profileMenu.scrollOffset = 0;
                                    MillionaireCanvas.setScreen(profileMenu);
                                    return;
                                 }
                                 if (item == MillionaireCanvas.texts[18]) {
                                    helpMenu.selectedIndex = 0;
                                    helpMenu.setBackScreen(dialog, GameScreen.current);
                                    MillionaireCanvas.setScreen(helpMenu);
                                    return;
                                 }
                                 if (item == MillionaireCanvas.texts[19]) {
                                    String version = "";
                                    try {
                                       version = GameCanvasScreen.midlet.getAppProperty("MIDlet-Version").trim();
                                    } catch (Exception ex) {}
                                    MenuScreen aboutDialog;
                                    (aboutDialog = new MenuScreen(Main.instance.game)).createTextScreen(item,
                                          MillionaireCanvas.formatText(106, new String[]{version}), this);
                                    aboutDialog.setBackScreen(dialog, GameScreen.current);
                                    MillionaireCanvas.setScreen(aboutDialog);
                                    return;
                                 }
                                 if (item == MillionaireCanvas.texts[104]) {
                                    // Mode 2 opens the upsell URL; otherwise text 105 is shown.
                                    if (upsellMode == 2 && upsellUrl != null && upsellUrl != "") {
                                       openUrl(upsellUrl);
                                       return;
                                    }
                                    MenuScreen upsellDialog;
                                    (upsellDialog = new MenuScreen(Main.instance.game)).createTextScreen(item,
                                          MillionaireCanvas.texts[105], this);
                                    upsellDialog.setBackScreen(dialog, GameScreen.current);
                                    MillionaireCanvas.setScreen(upsellDialog);
                                    return;
                                 }
                                 if (item == MillionaireCanvas.texts[20]) {
                                    exitGameDialog = new MenuScreen(Main.instance.game);
                                    exitGameDialog.createTextScreen(MillionaireCanvas.texts[20],
                                          MillionaireCanvas.texts[99], this);
                                    exitGameDialog.setBackScreen(dialog, GameScreen.current);
                                    exitGameDialog.softKeyEnabled[0] = true;
                                    exitGameDialog.softKeyEnabled[1] = true;
                                    MillionaireCanvas.setScreen(exitGameDialog);
                                    return;
                                 }
                                 if (item == MillionaireCanvas.texts[125]) {
                                    quitDialog = new MenuScreen(Main.instance.game);
                                    quitDialog.createTextScreen(MillionaireCanvas.texts[125],
                                          MillionaireCanvas.texts[103], this);
                                    quitDialog.setBackScreen(dialog, GameScreen.current);
                                    quitDialog.softKeyEnabled[0] = true;
                                    quitDialog.softKeyEnabled[1] = true;
                                    MillionaireCanvas.setScreen(quitDialog);
                                    return;
                                 }
                                 if (item == MillionaireCanvas.texts[21]) {
                                    // Walking away stops the music and asks for confirmation over
                                    // the game screen.
                                    GameCanvasScreen.soundAction(1);
                                    walkAwayDialog = new MenuScreen(Main.instance.game);
                                    walkAwayDialog.createTextScreen(MillionaireCanvas.texts[21],
                                          MillionaireCanvas.texts[208], this);
                                    walkAwayDialog.setBackScreen(this, GameScreen.current);
                                    walkAwayDialog.softKeyEnabled[0] = true;
                                    walkAwayDialog.softKeyEnabled[1] = true;
                                    MillionaireCanvas.setScreen(walkAwayDialog);
                                    menuOpen = true;
                                    softkeyDelay = 4;
                                    return;
                                 }
                                 if (item == MillionaireCanvas.texts[23]) {
                                    if (MillionaireCanvas.isDemo()) {
                                       showDemoLimit(dialog);
                                       return;
                                    }
                                    bonusMode = true;
                                    newGame(dialog);
                                    return;
                                 }
                              }
                           }
                        } else if (action == 0 && dialog == MillionaireCanvas.alertDialog) {
                           MillionaireCanvas.setScreen(mainMenu);
                           GameCanvasScreen.soundAction(3, 0);
                           return;
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Fills both tables with ten empty rows, then reads table 0 from the hiscore record: ten rows
    * of prize, score and name, followed by lastName. A missing or short record leaves the defaults
    * in the rows not read.
    */
   private void loadHighScores() throws Exception {
      lastName = MillionaireCanvas.texts[36];
      scoreNames = new String[2][10];
      scoreValues = new int[2][10];
      scorePrizes = new int[2][10];
      for (int i = 0; i < 10; i++) {
         scoreValues[0][i] = 0;
         scoreNames[0][i] = "- - -";
         scoreValues[1][i] = 0;
         scoreNames[1][i] = "- - -";
      }
      try {
         ByteArrayInputStream bytes = new ByteArrayInputStream(MillionaireCanvas.readStore("hiscore"));
         DataInputStream input = new DataInputStream(bytes);
         for (int i = 0; i < 10; i++) {
            scorePrizes[0][i] = input.readInt();
            scoreValues[0][i] = input.readInt();
            scoreNames[0][i] = input.readUTF();
         }
         lastName = input.readUTF();
         input.close();
         return;
      } catch (Exception ex) {
         return;
      }
   }

   /**
    * On okCommand, restarts the music choice, stores lastName at the new rank and rewrites the
    * hiscore record in the loadHighScores layout; an empty name returns before saving.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if (command == okCommand) {
         try {
            if (GameScreen.current != null) {
               updateMusic();
            }
            if (lastName.length() <= 0) {
               return;
            }
            scoreNames[0][highScoreIndex] = lastName;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            for (byte i = 0; i < 10; i++) {
               output.writeInt(scorePrizes[0][i]);
               output.writeInt(scoreValues[0][i]);
               output.writeUTF(scoreNames[0][i]);
            }
            output.writeUTF(lastName);
            byte[] data = bytes.toByteArray();
            output.close();
            MillionaireCanvas.writeStore("hiscore", data);
         } catch (Exception ex) {}
         if (highScoreTables != 1) {
            buildHighScoreTable((byte) 0, mainMenu, false, false, false);
         }
         GameScreen.current.setScreen(GameScreen.current);
         return;
      }
   }

   /**
    * Finds the first rank with a strictly lower score, shifts the lower rows down one (dropping
    * the tenth), inserts the score with the player name and lastPrize, and saves. Example: scores
    * 500, 400, 300 and a new 400 take index 2; ties never displace.
    */
   private boolean addHighScore(int newScore) {
      for (byte rank = 0; rank < 10; rank++) {
         if (newScore > scoreValues[0][rank]) {
            for (byte i = 9; i > rank; i--) {
               scoreValues[0][i] = scoreValues[0][i - 1];
               scoreNames[0][i] = scoreNames[0][i - 1];
               scorePrizes[0][i] = scorePrizes[0][i - 1];
            }
            highScoreIndex = rank;
            scoreValues[0][rank] = newScore;
            scorePrizes[0][rank] = lastPrize;
            try {
               scoreNames[0][highScoreIndex] = SaveSlots.getCurrentSlotName();
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               DataOutputStream output = new DataOutputStream(bytes);
               for (byte i = 0; i < 10; i++) {
                  output.writeInt(scorePrizes[0][i]);
                  output.writeInt(scoreValues[0][i]);
                  output.writeUTF(scoreNames[0][i]);
               }
               output.writeUTF(lastName);
               byte[] data = bytes.toByteArray();
               output.close();
               MillionaireCanvas.writeStore("hiscore", data);
            } catch (Exception ex) {}
            return true;
         }
      }
      return false;
   }

   /**
    * Table 1 also restarts the menu music and resets the prize toggle.
    */
   public void showHighScoreTable(byte table, GameScreen parent, boolean fromMenu) {
      this.scoreTable = table;
      if (this.scoreTable == 1) {
         GameCanvasScreen.soundAction(3, 0);
         buildHighScoreTable((byte) 1, parent, fromMenu, false, false);
         showPrizes = false;
         return;
      }
      buildHighScoreTable((byte) 0, parent, fromMenu, false, false);
   }

   /**
    * Builds a two-column list of twenty rows: even rows carry the rank and name, odd rows the
    * score or prize. fromMenu enables the back softkey instead of the confirm one.
    */
   private void buildHighScoreTable(byte table, GameScreen parent, boolean fromMenu, boolean highlight,
         boolean prizes) {
      this.scoreTable = table;
      String title;
      if (table == 0) {
         title = MillionaireCanvas.texts[15];
      } else {
         title = MillionaireCanvas.texts[16];
      }
      String[] ranks = new String[scoreNames[table].length + scoreValues[table].length];
      String[] values = new String[scoreNames[table].length + scoreValues[table].length];
      for (int i = 0; i < 10; i++) {
         int row = i * 2;
         ranks[row] = "" + (i + 1);
         values[row] = scoreNames[table][i];
         if (prizes) {
            values[row + 1] = MillionaireCanvas.texts[52] + scorePrizes[table][i];
         } else {
            values[row + 1] = "" + scoreValues[table][i];
         }
      }
      highScoreList = new MenuScreen(Main.instance.game);
      highScoreList.createListScreen(title, ranks, values, highlight, 0, this);
      fillScoreColumn(table, prizes);
      highScoreList.setBackScreen(parent, GameScreen.current);
      if (!fromMenu) {
         highScoreList.softKeyEnabled[0] = true;
         highScoreList.softKeyEnabled[1] = false;
      } else {
         highScoreList.softKeyEnabled[0] = false;
         highScoreList.softKeyEnabled[1] = true;
      }
      highScoreList.scrollStep = 2;
      highScoreList.rowHeight = 0;
      MillionaireCanvas.setScreen(highScoreList);
   }

   /**
    * Rewrites the odd rows right-aligned with either the prize (text 52 prefix) or the score,
    * labelled by text 181 or 184.
    */
   private void fillScoreColumn(byte table, boolean prizes) {
      for (int i = 0; i < 10; i++) {
         int row = i * 2;
         highScoreList.items[row + 1].rightAligned = true;
         if (prizes) {
            highScoreList.items[row + 1].setText(MillionaireCanvas.texts[181],
                  MillionaireCanvas.texts[52] + scorePrizes[table][i], 0);
         } else {
            highScoreList.items[row + 1].setText(MillionaireCanvas.texts[184], "" + scoreValues[table][i], 0);
         }
      }
   }

   /**
    * Text 10 selects the bar art, the same switch paint uses to pick the chart style.
    */
   private static ImageFrame loadBarImage() throws Exception {
      if (MillionaireCanvas.texts[10].equals("0")) {
         return new ImageFrame("bar.png");
      }
      return new ImageFrame("bar_classic.png");
   }

   /**
    * Stops the sound, sets canvas state 3 and calls exitApp, then issues request 0 with the URL;
    * if that throws, exitApp is called again.
    */
   public static void openUrl(String url) {
      GameCanvasScreen.soundAction(1);
      System.gc();
      MillionaireCanvas.state = 3;
      try {
         MillionaireCanvas.stop();
         try {
            GameCanvasScreen.openUrl(0, url);
         } catch (Exception ex) {
            MillionaireCanvas.stop();
            return;
         }
      } catch (Exception ex) {}
   }

   /**
    * Ends the game keeping the current level's prize and score, shows the result screen (state 10)
    * and records the statistics. level is at least 1 here because the pause menu offers walking
    * away only above level 0, so the average never divides by 0.
    */
   private void walkAway() {
      pauseMenu = null;
      moneyLabels[0].setText(null, prizeTexts[level], 0);
      moneyLabels[1].setText(null, "" + score, 0);
      layoutMoney(false);
      activeLabels = moneyLabels;
      setLabelsState(MenuItem.MENU_SHOW_SMALL_BEGIN);
      state = 10;
      holdTimer = 40;
      menuVisible = false;
      moneyLabelsVisible = true;
      resultVisible = true;
      confirmVisible = true;
      walkedAway = true;
      MillionaireCanvas.setScreen(this);
      GameCanvasScreen.soundAction(3, 8);
      if (!cheated) {
         if (score > SaveSlots.slotBestScore[SaveSlots.currentSlot]) {
            SaveSlots.slotBestScore[SaveSlots.currentSlot] = score;
         }
         SaveSlots.slotGamesPlayed[SaveSlots.currentSlot]++;
         SaveSlots.slotMoneyWon[SaveSlots.currentSlot] += prizeValues[level];
         SaveSlots.slotTotalScore[SaveSlots.currentSlot] += score;
         lastPrize = prizeValues[level];
         int average = SaveSlots.slotTimeUsed[SaveSlots.currentSlot] / 1000 / level;
         if (SaveSlots.slotFastestAverage[SaveSlots.currentSlot] == 0) {
            SaveSlots.slotFastestAverage[SaveSlots.currentSlot] = average;
         } else if (average < SaveSlots.slotFastestAverage[SaveSlots.currentSlot]) {
            SaveSlots.slotFastestAverage[SaveSlots.currentSlot] = average;
         }
         if (SaveSlots.slotCurrentStreak[SaveSlots.currentSlot] > SaveSlots.slotBestStreak[SaveSlots.currentSlot]) {
            SaveSlots.slotBestStreak[SaveSlots.currentSlot] = SaveSlots.slotCurrentStreak[SaveSlots.currentSlot];
         }
         SaveSlots.slotCurrentStreak[SaveSlots.currentSlot] = 0;
         SaveSlots.save();
      }
   }

   // Fastest finger: the fewer answers in the right place, the more lifelines are lost.
   private void applyLifelinePenalty() {
      int correct = 0;
      for (int i = 0; i < correctOrder.length; i++) {
         if (correctOrder[i] == playerOrder[i]) {
            correct++;
         }
      }
      // No picks counts as none correct. 0 correct loses every lifeline, 1 keeps lifeline 0, 2
      // keeps lifelines 0 and 1, and 3 or 4 keep them all.
      if (choiceCount <= 0) {
         correct = 0;
      }
      switch (correct) {
         case 0:
            lifelines[1].setFrame(2);
            lifelines[2].setFrame(2);
            lifelines[0].setFrame(2);
            if (showLifelines) {
               lifelines[3].setFrame(2);
               return;
            }
            break;
         case 1:
            lifelines[1].setFrame(2);
            lifelines[2].setFrame(2);
            if (showLifelines) {
               lifelines[3].setFrame(2);
               return;
            }
            break;
         case 2:
            lifelines[2].setFrame(2);
            if (showLifelines) {
               lifelines[3].setFrame(2);
            }
            break;
         default:
            break;
      }
   }

   private void clearBars() {
      for (int i = 0; i < 4; i++) {
         pollValues[i] = 0;
      }
   }

   /**
    * Opens the statistics screen: a message dialog titled by text 209 with an embedded three-row
    * table for the top profiles, starting at page 0.
    */
   private void showStats() {
      statsDialog = new MenuScreen(Main.instance.game);
      statsTitle = " ";
      createStatArrays();
      statsPage = 0;
      statsValues = new String[3];
      statsDialog.showSideArrows = true;
      statsDialog.extraHeight = 60;
      statsDialog.createTextScreen(MillionaireCanvas.texts[209], " ", this, true);
      statsDialog.subMenu = new MenuScreen(Main.instance.game);
      statsDialog.subMenu.showSideArrows = true;
      statsDialog.subMenu.createListScreen(MillionaireCanvas.texts[209], new String[]{"", "", ""},
            new String[]{"", "", ""}, false, 0, this);
      statsDialog.subMenu.defaultScreen = statsDialog;
      statsDialog.subMenu.noBackground = true;
      statsDialog.softKeyEnabled[0] = false;
      statsDialog.softKeyEnabled[1] = true;
      statsDialog.setBackScreen(profileMenu, GameScreen.current);
      statsTick = 0;
      refreshStats();
      MillionaireCanvas.setScreen(statsDialog);
   }

   /**
    * Loads the current page: a per-profile array ranked best first by fillStatRows. The title row
    * is updated, and the table rows show profile names at tick 0 and values at tick 40.
    */
   private void refreshStats() {
      switch (statsPage) {
         case 0:
            statsTitle = MillionaireCanvas.texts[179];
            fillStatRows(SaveSlots.slotGamesPlayed, null, false);
            break;
         case 1:
            statsTitle = MillionaireCanvas.texts[180];
            fillStatRows(SaveSlots.slotGamesWon, null, false);
            break;
         case 2:
            statsTitle = MillionaireCanvas.texts[181];
            fillStatRows(SaveSlots.slotMoneyWon, MillionaireCanvas.texts[52], false);
            break;
         case 3:
            statsTitle = MillionaireCanvas.texts[183];
            fillStatRows(SaveSlots.slotBestScore, null, false);
            break;
         case 4:
            statsTitle = MillionaireCanvas.texts[185];
            fillStatRows(SaveSlots.slotFastestAverage, null, false);
            for (int i = 0; i < 3; i++) {
               statsValues[i] = "" + SaveSlots.slotFastestAverage[statsOrder[i]];
            }
            break;
         case 5:
            statsTitle = MillionaireCanvas.texts[186];
            fillStatRows(SaveSlots.slotAverage, MillionaireCanvas.texts[52], false);
            break;
         case 6:
            statsTitle = MillionaireCanvas.texts[187];
            fillStatRows(SaveSlots.slotMoneyLost, MillionaireCanvas.texts[52], false);
            break;
         case 7:
            statsTitle = MillionaireCanvas.texts[188];
            fillStatRows(SaveSlots.slotBestOrderScore, null, false);
            break;
         default:
            break;
      }
      if (statsDialog != null) {
         statsDialog.selectedIndex = 0;
         statsDialog.softKeyEnabled[1] = true;
         statsDialog.items[0].setText(null, statsTitle, 0);
         for (int i = 0; i < 3; i++) {
            if (statsTick == 0) {
               statsDialog.subMenu.items[i].setText(null, SaveSlots.slotNames[statsOrder[i]], 0);
            } else if (statsTick == 40) {
               statsDialog.subMenu.items[i].setText(null, statsValues[i], 0);
            }
         }
      }
      MillionaireCanvas.clearInput();
   }

   // Alternates the stats rows between profile names and values.
   public final void updateStats() {
      if (statsDialog != null) {
         if (statsTick == 0) {
            refreshStats();
         } else if (statsTick == 40) {
            refreshStats();
         } else if (statsTick >= 80) {
            statsTick = -1;
         }
         statsTick++;
      }
   }

   private void createStatArrays() {
      statsValues = new String[3];
      statsOrder = new int[3];
   }

   /**
    * Ranks the first three profiles by values, keeping statsOrder aligned, and formats each value
    * with the optional prefix.
    */
   private void fillStatRows(int[] values, String prefix, boolean ascending) {
      for (int i = 0; i < statsOrder.length; i++) {
         statsOrder[i] = -1;
      }
      int[] sorted = new int[statsOrder.length];
      for (int i = 0; i < statsOrder.length; i++) {
         sorted[i] = values[i];
         statsOrder[i] = i;
      }
      sortRows(sorted, statsOrder, ascending);
      for (int i = 0; i < 3; i++) {
         statsValues[i] = (prefix == null ? "" : prefix) + values[statsOrder[i]];
      }
   }

   /**
    * Bubble sort that swaps order in step with values; descending unless ascending is set, and
    * equal values keep their order. Example: values 3, 7, 5 with order 0, 1, 2 become 7, 5, 3 and
    * 1, 2, 0.
    */
   private static void sortRows(int[] values, int[] order, boolean ascending) {
      for (int pass = 1; pass < values.length; pass++) {
         for (int i = 0; i < values.length - pass; i++) {
            if (!ascending ? values[i] < values[i + 1] : values[i] > values[i + 1]) {
               int value = values[i];
               values[i] = values[i + 1];
               values[i + 1] = value;
               int position = order[i];
               order[i] = order[i + 1];
               order[i + 1] = position;
            }
         }
      }
   }

   /**
    * Starts a game from a menu. Outside bonus play, a readable save leads to the continue dialog;
    * from the pause menu that dialog is shown without reading. A failed read starts fresh unless
    * canvas requests are queued. Demo play and bonus play start fresh, and bonus play marks
    * bonusStarted.
    */
   public final void newGame(MenuScreen dialog) {
      if (!bonusMode && !bonusStarted) {
         if (MillionaireCanvas.isDemo()) {
            GameCanvasScreen.soundAction(1);
            restartGame();
            return;
         }
         try {
            if (dialog != pauseMenu) {
               MillionaireCanvas.readStore(MillionaireCanvas.texts[102] + "save" + SaveSlots.getCurrentSlotName());
            }
            continueDialog = new MenuScreen(Main.instance.game);
            String[] choices = {MillionaireCanvas.texts[132], MillionaireCanvas.texts[133]};
            continueDialog.createListScreen(MillionaireCanvas.texts[170], null, choices, true, 0, MillionaireCanvas.gameHandler);
            continueDialog.setBackScreen(dialog, GameScreen.current);
            continueDialog.softKeyEnabled[0] = true;
            continueDialog.softKeyEnabled[1] = true;
            MillionaireCanvas.setScreen(continueDialog);
            return;
         } catch (Exception ex) {
            if (MillionaireCanvas.qpackList.size() > 0) {
               return;
            }
            GameCanvasScreen.soundAction(1);
            restartGame();
            return;
         }
      }
      GameCanvasScreen.soundAction(1);
      restartGame();
      bonusStarted = true;
   }

   /**
    * Moves the map marker. At rest, key flag 2 jumps the target 5 positions forward (6 from
    * positions 5-10) and flag 1 back, wrapping around the list. In motion, progress grows 16 per
    * frame, so a move ends on the seventh frame. While confirming, it runs the yes/no prompt.
    */
   public final void updateFriendMap() {
      int mapX = 88 - (mapImage.width >> 1);
      if (mapConfirming == 0) {
         if (mapFrom == mapTo) {
            if (MillionaireCanvas.consumeKey(2)) {
               if (mapFrom >= 5 && mapFrom <= 10) {
                  mapTo += 6;
               } else {
                  mapTo += 5;
               }
               if (mapTo >= MillionaireCanvas.mapPoints.length) {
                  // With 20 positions, a target of 23 wraps to 3 and a target of -3 wraps to 17.
                  mapTo = mapTo % MillionaireCanvas.mapPoints.length;
               }
               MillionaireCanvas.clearInput();
            } else if (MillionaireCanvas.consumeKey(1)) {
               if (mapFrom >= 5 && mapFrom <= 10) {
                  mapTo -= 6;
               } else {
                  mapTo -= 5;
               }
               if (mapTo < 0) {
                  mapTo = MillionaireCanvas.mapPoints.length - 1 + mapTo + 1;
               }
               MillionaireCanvas.clearInput();
            }
            markerX = mapX + MillionaireCanvas.mapPoints[mapFrom][0];
            markerY = 30 + MillionaireCanvas.mapPoints[mapFrom][1];
            return;
         }
         // The step sizes are computed with the canvas helpers in 8-bit fixed point, and the
         // marker sits between the two stops in proportion to mapProgress.
         int dx = MillionaireCanvas.mapPoints[mapTo][0] - MillionaireCanvas.mapPoints[mapFrom][0];
         int dy = MillionaireCanvas.mapPoints[mapTo][1] - MillionaireCanvas.mapPoints[mapFrom][1];
         int stepX;
         if (dx != 0) {
            stepX = MillionaireCanvas.toFixed(dx << 8, 25600);
         } else {
            stepX = 0;
         }
         int stepY;
         if (dy != 0) {
            stepY = MillionaireCanvas.toFixed(dy << 8, 25600);
         } else {
            stepY = 0;
         }
         mapProgress += 16;
         if (mapProgress >= 100) {
            mapFrom = mapTo;
            mapProgress = 0;
            markerX = mapX + MillionaireCanvas.mapPoints[mapFrom][0];
            markerY = 30 + MillionaireCanvas.mapPoints[mapFrom][1];
            return;
         }
         int offsetX = MillionaireCanvas.applyFixed(stepX, mapProgress << 8);
         int newX = mapX + MillionaireCanvas.mapPoints[mapFrom][0] + (offsetX >> 8);
         int offsetY = MillionaireCanvas.applyFixed(stepY, mapProgress << 8);
         int newY = 30 + MillionaireCanvas.mapPoints[mapFrom][1] + (offsetY >> 8);
         markerX = newX;
         markerY = newY;
         return;
      }
      markerX = mapX + MillionaireCanvas.mapPoints[mapFrom][0];
      markerY = 30 + MillionaireCanvas.mapPoints[mapFrom][1];
      mapPromptLabel.advance();
      // In the prompt, flags 4 and 8 swap button focus. Select on the first button hands a select
      // press (0x10) to the dialog with its own confirm turned off; on the second it leaves the
      // prompt and marks the dialog dismissed.
      if (!MillionaireCanvas.consumeKey(4) && !MillionaireCanvas.consumeKey(8)) {
         if (MillionaireCanvas.consumeKey(16384)) {
            return;
         }
         if (MillionaireCanvas.consumeKey(16) || MillionaireCanvas.consumeKey(64) || touchSelect) {
            touchSelect = false;
            if (confirmChoice == 0) {
               friendMapDialog.confirmEnabled = false;
               MillionaireCanvas.keysPressed |= 0x10;
               return;
            }
            mapConfirming = 0;
            MenuScreen.selectKeySprite.setFrame(0);
            friendMapDialog.fullRepaint = true;
         }
         return;
      }
      if (confirmChoice == 0) {
         confirmChoice = 1;
      } else {
         confirmChoice = 0;
      }
      yesButton.nextFrame();
      noButton.nextFrame();
   }

   /**
    * Draws the map centred on x 88 at y 30 with the marker.
    */
   public final void drawFriendMap(Graphics g) {
      int mapX = 88 - (mapImage.width >> 1);
      g.setClip(0, 30, screenWidth, mapImage.height);
      mapImage.draw(g, mapX, 30);
      int markerLeft = markerX - (mapMarker.width >> 1);
      int markerTop = markerY - (mapMarker.height >> 1);
      mapMarker.draw(g, markerLeft, markerTop);
      // Tiles cover the map everywhere except around the marker.
      g.setClip(mapX, 30, screenWidth, markerTop - 30);
      tileMap(g, mapX, 30);
      // The four clip rectangles are the bands above, left of, right of and below the marker.
      g.setClip(mapX, markerTop, markerLeft, mapMarker.height);
      tileMap(g, mapX, 30);
      g.setClip(markerLeft + mapMarker.width, markerTop, screenWidth, mapMarker.height);
      tileMap(g, mapX, 30);
      g.setClip(mapX, markerTop + mapMarker.height, screenWidth, 30 + mapImage.height - (markerTop + mapMarker.height));
      tileMap(g, mapX, 30);
      g.setClip(0, 30, screenWidth, screenHeight);
      if (mapConfirming == 1) {
         mapPromptLabel.draw(g);
         yesButton.paint(g, 0, 0);
         noButton.paint(g, 0, 0);
      }
   }

   /**
    * Sends request 200, then one request 205 per map position with a 20 by 20 box centred on it,
    * written as x y width height; errors are ignored.
    */
   private void registerMapTouch() {
      try {
         GameCanvasScreen.openUrl(200, "");
         for (int i = 0; i < MillionaireCanvas.mapPoints.length; i++) {
            int pointX = 88 - (mapImage.width >> 1) + MillionaireCanvas.mapPoints[i][0];
            int pointY = 30 + MillionaireCanvas.mapPoints[i][1];
            GameCanvasScreen.openUrl(205, "" + (pointX - 10) + " " + (pointY - 10) + " " + 20 + " " + 20);
         }
         return;
      } catch (Exception ex) {
         return;
      }
   }

   /**
    * Repeats the tile over the map area with one extra row and column so partial tiles reach the
    * edges.
    */
   private void tileMap(Graphics g, int x, int y) {
      for (int row = 0; row < mapImage.height / mapTile.height + 1; row++) {
         for (int col = 0; col < mapImage.width / mapTile.width + 1; col++) {
            mapTile.draw(g, x + col * mapTile.width, y + row * mapTile.height);
         }
      }
   }

   /**
    * Allocates 50 particle slots of six ints, all free, and one spark sprite per slot with a
    * random frame order.
    */
   private void buildParticles() {
      particles = new int[300];
      int length = particles.length;
      while (length-- != 0) {
         particles[length] = -1;
      }
      try {
         sparkSprite = new Sprite("spark");
         sparks = new Sprite[50];
         for (int i = 0; i < 50; i++) {
            sparks[i] = new Sprite(sparkSprite);
            sparks[i].setSequence(SPARK_SEQUENCES[MillionaireCanvas.randomBelow(SPARK_SEQUENCES.length)]);
         }
         return;
      } catch (Exception ex) {
         return;
      }
   }

   // Each particle uses six ints: x, y, size, speed x, speed y, colour.
   private void emitParticles(int x, int y, int color) {
      int remaining = 50;
      for (int i = 0; i < particles.length; i += 6) {
         if (particles[i] == -1) {
            particles[i] = x;
            particles[i + 1] = y;
            particles[i + 2] = 1 + MillionaireCanvas.randomInt(2);
            // Positions and speeds are in 8-bit fixed point. The first 25 particles head right and
            // the rest left, all starting upward.
            if (remaining > 25) {
               particles[i + 3] = screenWidth / 3 + 20 + MillionaireCanvas.randomInt(400);
            } else {
               particles[i + 3] = -(screenWidth / 3 + 20 + MillionaireCanvas.randomInt(400));
            }
            particles[i + 4] = -20 - MillionaireCanvas.randomInt(600);
            particles[i + 5] = color;
            if (--remaining == 0) {
               return;
            }
         }
      }
   }

   /**
    * Slot k draws with sparks[k] at its position shifted back to whole pixels.
    */
   private void drawParticles(Graphics g) {
      int i = 0;
      int sprite = 0;
      while (i < particles.length) {
         if (particles[i] != -1) {
            g.setColor(particles[i + 5]);
            sparks[sprite].setPosition(particles[i] >> 8, particles[i + 1] >> 8);
            sparks[sprite].nextFrame();
            sparks[sprite].paint(g, 0, 0);
         }
         i += 6;
         sprite++;
      }
   }

   /**
    * Each frame x moves twice its speed, gravity adds 60 to the vertical speed and the colour
    * value grows by 512; a particle is freed once y passes the bottom of the screen.
    */
   private void updateParticles() {
      for (int i = 0; i < particles.length; i += 6) {
         if (particles[i] != -1) {
            particles[i + 5] += 512;
            particles[i] += particles[i + 3] << 1;
            particles[i + 1] += particles[i + 4];
            particles[i + 4] += 60;
            if (particles[i + 1] > screenHeight << 8) {
               particles[i] = -1;
            }
         }
      }
   }

   /**
    * Confirms a new profile; closing it opens profile selection through onAction.
    */
   public final void showProfileCreated() {
      MillionaireCanvas.inputState = -1;
      profileCreatedDialog = new MenuScreen(Main.instance.game);
      profileCreatedDialog.createTextScreen(MillionaireCanvas.texts[168], MillionaireCanvas.texts[222], this);
      profileCreatedDialog.softKeyEnabled[0] = true;
      profileCreatedDialog.softKeyEnabled[1] = false;
      MillionaireCanvas.setScreen(profileCreatedDialog);
   }

   /**
    * Sets up the win animation: one label per prize level 1-15 starting above the screen, targets
    * stacked upward from mid-screen by label height + 4, a starting fall of 7 pixels per frame,
    * glow sprites, a white fade at 245 and the particles. The pixel buffer holds one int per screen
    * pixel, the area drawFinal fades.
    */
   private void startResultAnim() {
      finalLabels = new MenuItem[maxLevel];
      finalTargetY = new int[finalLabels.length];
      finalLanded = new boolean[finalLabels.length];
      for (int i = 0; i < finalLabels.length; i++) {
         finalLabels[i] = new MenuItem(null, prizeTexts[i + 1], 0, 0 - (fullQuestionLabels[0].boxHeight << 1), 0, MenuItem.ITEM_TYPE_LINE, 0, this);
         finalLabels[i].setState(MenuItem.MENU_SHOW_SMALL_ANIM);
         finalTargetY[i] = (screenHeight >> 1) - i * (finalLabels[i].boxHeight + 4);
         finalLanded[i] = false;
      }
      finalCount = 0;
      fallSpeed = 1792;
      loadGlow();
      holdTimer = 5;
      phase = 0;
      GameCanvasScreen.pixelBuffer = new int[screenWidth * screenHeight];
      fadeAlpha = 245;
      buildParticles();
   }

   /**
    * Load errors leave the glow sprites null, which drawMoneyTree and drawFinal check for.
    */
   public final void loadGlow() {
      try {
         glowLeft = new Sprite("lozenge_glow");
         glowLeft.setSequence(GLOW_SEQUENCES[0]);
         glowRight = new Sprite("lozenge_glow");
         glowRight.setSequence(GLOW_SEQUENCES[1]);
         return;
      } catch (Exception ex) {
         return;
      }
   }

   public final void releaseGlow() {
      glowLeft = null;
      glowRight = null;
   }

   /**
    * Advances the win animation by phase: 0 drops labels in turn, 1 plays the landing glow, 2
    * fades in the top prize, 3 lets the particles finish and then shows the result screen.
    */
   private void updateFinal() {
      int landed = 0;
      if (phase == 0) {
         if (fallSpeed < 6912) {
            fallSpeed += FALL_ACCEL;
         }
         for (int i = 0; i < finalLabels.length; i++) {
            // Only labels up to finalCount fall. One that would pass its target is placed 3 pixels
            // below it and snaps back next frame, which counts as landing. A landing resets the
            // speed to 4 pixels per frame, starts the glow and releases the next label.
            if (i <= finalCount) {
               if (finalLabels[i].posY < finalTargetY[i]) {
                  if (finalLabels[i].posY + (fallSpeed >> 8) > finalTargetY[i]) {
                     finalLabels[i].setPosition(0, finalTargetY[i] + 3);
                  } else {
                     finalLabels[i].setPosition(0, finalLabels[i].posY + (fallSpeed >> 8));
                  }
               } else {
                  finalLabels[i].setPosition(0, finalTargetY[i]);
                  if (!finalLanded[i]) {
                     finalLanded[i] = true;
                     landed = 1;
                     fallSpeed = 1024;
                     phase = 1;
                     if (finalCount < finalLabels.length) {
                        finalCount++;
                     }
                  }
               }
            }
         }
         // After each landing every target moves down one label height, so the stack slides down
         // and landed labels fall again without landing twice.
         if (landed != 0 && finalCount > 1) {
            for (int i = 0; i < finalTargetY.length; i++) {
               finalTargetY[i] += finalLabels[0].boxHeight + 4 - 4;
            }
         }
         if (glowLeft != null && finalCount > 0) {
            glowLeft.setPosition(0, finalLabels[finalCount - 1].posY - (glowLeft.getHeight() - finalLabels[0].boxHeight >> 1));
            glowRight.setPosition(glowLeft.getWidth(),
                  finalLabels[finalCount - 1].posY - (glowLeft.getHeight() - finalLabels[0].boxHeight >> 1));
         }
         // Once all fifteen have landed, particles burst from the top label.
         if (finalCount == maxLevel) {
            emitParticles(screenWidth >> 1 << 8, finalLabels[finalTargetY.length - 1].posY << 8, 16737405);
         }
      } else if (phase == 1) {
         if ((MillionaireCanvas.frameCounter & 5) != 0) {
            glowLeft.nextFrame();
            glowRight.nextFrame();
            if (glowLeft.frameIndex >= 2) {
               phase = 0;
               finalLabels[finalCount - 1].setState(MenuItem.MENU_SELECT);
            }
         }
         // With all labels landed, phase 2 takes over on this same frame.
         if (finalCount == maxLevel) {
            phase = 2;
         }
      } else if (phase == 2) {
         if (finalLabels[finalTargetY.length - 1].state == MenuItem.MENU_SHOW_SMALL_ANIM && (MillionaireCanvas.frameCounter & 5) != 0) {
            glowLeft.nextFrame();
            glowRight.nextFrame();
            if (glowLeft.frameIndex >= 2) {
               finalLabels[finalTargetY.length - 1].setState(MenuItem.MENU_SELECT);
            }
         }
         // Alpha falls 12 per frame, 245, 233 and on down to 5, then 0, over 21 frames; particles
         // then run for 60 more.
         if (fadeAlpha - 12 > 0) {
            fadeAlpha -= 12;
         } else {
            fadeAlpha = 0;
            delay = 60;
            phase = 3;
         }
         updateParticles();
      } else if (phase == 3) {
         updateParticles();
         if (--delay <= 0) {
            // Frees the animation resources and shows the final money screen with the wide layout.
            phase = 4;
            finalLabels = null;
            endScreen = null;
            releaseGlow();
            finalTargetY = null;
            particles = null;
            sparks = null;
            sparkSprite = null;
            System.gc();
            state = 10;
            holdTimer = 60;
            gameFinished = true;
            menuVisible = false;
            moneyLabelsVisible = true;
            resultVisible = true;
            confirmVisible = true;
            layoutMoney(true);
            activeLabels = moneyLabels;
            setLabelsState(MenuItem.MENU_SHOW_SMALL_BEGIN);
         }
      }
      repaintAll = true;
   }

   /**
    * The white fade is drawn with fadeAlpha in the top byte of the colour.
    */
   private void drawFinal(Graphics g) {
      if (endScreen != null) {
         endScreen.draw(g, 0, 0);
      }
      for (int i = 0; i < finalLabels.length; i++) {
         finalLabels[i].draw(g);
      }
      if (phase == 2 || phase == 3) {
         drawParticles(g);
      }
      if (phase == 2) {
         if (glowLeft != null && finalLabels[finalTargetY.length - 1].state == MenuItem.MENU_SHOW_SMALL_ANIM) {
            glowLeft.paint(g, 0, 0);
            glowRight.paint(g, 0, 0);
         }
         GameCanvasScreen.fillAlpha(g, 16777215 + (fadeAlpha << 24), 0, 0, screenWidth, screenHeight);
      } else if (phase == 1 && glowLeft != null && finalCount > 0) {
         glowLeft.paint(g, 0, 0);
         glowRight.paint(g, 0, 0);
      }
      MillionaireCanvas.drawHud(g, 8);
   }

   /**
    * Explains the demo limit over the given parent, with only the back softkey enabled.
    */
   private void showDemoLimit(MenuScreen parent) {
      MenuScreen limitDialog;
      (limitDialog = new MenuScreen(Main.instance.game)).createTextScreen(MillionaireCanvas.texts[220],
            MillionaireCanvas.texts[221], this);
      limitDialog.setBackScreen(parent, GameScreen.current);
      limitDialog.softKeyEnabled[0] = false;
      limitDialog.softKeyEnabled[1] = true;
      MillionaireCanvas.setScreen(limitDialog);
   }

   /**
    * Offers the bonus game after a win: a scrolling message with an embedded two-choice list,
    * which onAction matches through bonusOfferDialog or its subDialog.
    */
   private void offerBonusGame() {
      endScreen = null;
      GameCanvasScreen.soundAction(1);
      bonusOfferDialog = new MenuScreen(Main.instance.game);
      bonusOfferDialog.extraHeight = 60;
      bonusOfferDialog.createTextScreen(MillionaireCanvas.texts[23], MillionaireCanvas.texts[215], this, true);
      bonusOfferDialog.setBackScreen(this, GameScreen.current);
      bonusOfferDialog.reachedEnd = true;
      bonusOfferDialog.subMenu = new MenuScreen(Main.instance.game);
      bonusOfferDialog.subMenu.fixedHeight = MillionaireCanvas.scale150(100);
      bonusOfferDialog.subMenu.createListScreen(MillionaireCanvas.texts[23], null,
            new String[]{MillionaireCanvas.texts[132], MillionaireCanvas.texts[133]}, true, 0, this);
      bonusOfferDialog.subMenu.selectedIndex = 0;
      bonusOfferDialog.subMenu.defaultScreen = bonusOfferDialog;
      bonusOfferDialog.subMenu.noBackground = true;
      bonusOfferDialog.softKeyEnabled[0] = true;
      bonusOfferDialog.softKeyEnabled[1] = false;
      MillionaireCanvas.setScreen(bonusOfferDialog);
   }

   /**
    * Offers another game after a loss; the message is text 225 when the clock ran out and 226
    * otherwise, and onAction matches it through retryDialog or its subDialog.
    */
   private void offerRetry() {
      GameCanvasScreen.soundAction(1);
      retryDialog = new MenuScreen(Main.instance.game);
      retryDialog.extraHeight = 60;
      retryDialog.createTextScreen(MillionaireCanvas.texts[224],
            timeLeft == 0 ? MillionaireCanvas.texts[225] : MillionaireCanvas.texts[226], this, true);
      retryDialog.setBackScreen(this, GameScreen.current);
      retryDialog.reachedEnd = true;
      retryDialog.subMenu = new MenuScreen(Main.instance.game);
      retryDialog.subMenu.fixedHeight = MillionaireCanvas.scale150(100);
      retryDialog.subMenu.createListScreen(MillionaireCanvas.texts[23], null,
            new String[]{MillionaireCanvas.texts[132], MillionaireCanvas.texts[133]}, true, 0, this);
      retryDialog.subMenu.defaultScreen = retryDialog;
      retryDialog.subMenu.noBackground = true;
      retryDialog.softKeyEnabled[0] = true;
      retryDialog.softKeyEnabled[1] = false;
      MillionaireCanvas.setScreen(retryDialog);
   }
}
