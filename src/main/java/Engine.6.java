/*
 * Builds one static lookup table that turns an integer resource key into the name and directory of
 * a bundled file: question files for six language groups, palettes, a bitmap font, MIDI sounds and
 * images. Resources_initResNames fills the shared static Hashtable. Each value is a two-element
 * String array with the file name at index 0 and a directory path starting with "/" at index 1.
 * Keys run from 0 to 209 with no gaps or repeats, so there are 210 entries. Until the method has
 * run, the field is null, so any lookup must come after that call.
 */
import java.util.Hashtable;
import javax.microedition.lcdui.CommandListener;

/**
 * As a Runnable and a javax.microedition.lcdui CommandListener, an instance can be handed to a
 * Thread and set as the listener for a Displayable's commands, while also being a Device. The run
 * and commandAction bodies needed by these interfaces are not in this part. The only state added
 * here is the static resource table, which all instances share because it belongs to the class.
 */
public class Engine extends Device
	implements Runnable, CommandListener
{
	
	// =================================================================================
	//	STATIC
	// =================================================================================

	protected static Hashtable Resources_resourceNames;
	/**
	 * Replaces the shared table with a fresh one and adds all 210 key-to-file entries, one put per
	 * key. It takes no input and returns nothing, so callers read the result through
	 * Resources_resourceNames. Calling it a second time builds a new Hashtable and drops the old
	 * one, so a reference someone kept to the earlier table stays as it was. The puts run from key
	 * 209 down to 0, but Hashtable keeps no insertion order, so the order of these lines has no
	 * effect on lookups.
	 */
	protected static void Resources_initResNames()
	{
		// A new table is created on every call rather than cleared, so a partial fill can never
		// leave stale entries from an earlier run. Hashtable methods are synchronized, but the
		// field is assigned before the puts, so another thread reading the field mid-fill could
		// see an incomplete table.
		Resources_resourceNames = new Hashtable();

		// Keys 194 to 209 form the fr group of 16 files in /res/questions/fr_reduced: fr_ff.bin
		// plus fr_q0.bin to fr_q14.bin. Every language group below has the same shape, and its
		// base key is 114 plus 16 times its place from en upward. For fr, in sixth place (index
		// 5), that gives 114 + 80 = 194.
		Resources_resourceNames.put( new Integer( 209 ), new String[] { "fr_q9.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 208 ), new String[] { "fr_q8.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 207 ), new String[] { "fr_q7.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 206 ), new String[] { "fr_q6.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 205 ), new String[] { "fr_q5.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 204 ), new String[] { "fr_q4.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 203 ), new String[] { "fr_q3.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 202 ), new String[] { "fr_q2.bin", "/res/questions/fr_reduced" } );
		// Within a group, keys follow the string order of the file names, not the number in the
		// name. In that order "q14" sorts before "q2", so fr_q14.bin gets 201 while fr_q2.bin gets
		// 202. Code that finds question n by adding n to a base key would pick the wrong file
		// here.
		Resources_resourceNames.put( new Integer( 201 ), new String[] { "fr_q14.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 200 ), new String[] { "fr_q13.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 199 ), new String[] { "fr_q12.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 198 ), new String[] { "fr_q11.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 197 ), new String[] { "fr_q10.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 196 ), new String[] { "fr_q1.bin", "/res/questions/fr_reduced" } );
		Resources_resourceNames.put( new Integer( 195 ), new String[] { "fr_q0.bin", "/res/questions/fr_reduced" } );
		// The ff file has the lowest key of each group because "ff" sorts before "q0". Here that
		// is 194 = 114 + 16 × 5.
		Resources_resourceNames.put( new Integer( 194 ), new String[] { "fr_ff.bin", "/res/questions/fr_reduced" } );
		// Keys 178 to 193 are the pt group in /res/questions/pt_reduced, laid out the same way:
		// base 114 + 16 × 4 = 178 for pt_ff.bin, then 179 for pt_q0.bin up to 193 for pt_q9.bin.
		Resources_resourceNames.put( new Integer( 193 ), new String[] { "pt_q9.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 192 ), new String[] { "pt_q8.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 191 ), new String[] { "pt_q7.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 190 ), new String[] { "pt_q6.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 189 ), new String[] { "pt_q5.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 188 ), new String[] { "pt_q4.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 187 ), new String[] { "pt_q3.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 186 ), new String[] { "pt_q2.bin", "/res/questions/pt_reduced" } );
		// pt_q14.bin at 185 is the last of the two-digit names, 178 + 7, because q0, q1 and q10 to
		// q14 sort ahead of q2.
		Resources_resourceNames.put( new Integer( 185 ), new String[] { "pt_q14.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 184 ), new String[] { "pt_q13.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 183 ), new String[] { "pt_q12.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 182 ), new String[] { "pt_q11.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 181 ), new String[] { "pt_q10.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 180 ), new String[] { "pt_q1.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 179 ), new String[] { "pt_q0.bin", "/res/questions/pt_reduced" } );
		Resources_resourceNames.put( new Integer( 178 ), new String[] { "pt_ff.bin", "/res/questions/pt_reduced" } );
		// Keys 162 to 177 are the es group in /res/questions/es_reduced, base 114 + 16 × 3 = 162,
		// so es_q9.bin is 162 + 15 = 177.
		Resources_resourceNames.put( new Integer( 177 ), new String[] { "es_q9.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 176 ), new String[] { "es_q8.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 175 ), new String[] { "es_q7.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 174 ), new String[] { "es_q6.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 173 ), new String[] { "es_q5.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 172 ), new String[] { "es_q4.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 171 ), new String[] { "es_q3.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 170 ), new String[] { "es_q2.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 169 ), new String[] { "es_q14.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 168 ), new String[] { "es_q13.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 167 ), new String[] { "es_q12.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 166 ), new String[] { "es_q11.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 165 ), new String[] { "es_q10.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 164 ), new String[] { "es_q1.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 163 ), new String[] { "es_q0.bin", "/res/questions/es_reduced" } );
		Resources_resourceNames.put( new Integer( 162 ), new String[] { "es_ff.bin", "/res/questions/es_reduced" } );
		// Keys 146 to 161 are the it group in /res/questions/it_reduced, base 114 + 16 × 2 = 146.
		// it_q5.bin at 157 is 146 + 11: after ff, q0, q1 and q10 to q14 come q2, q3 and q4.
		Resources_resourceNames.put( new Integer( 161 ), new String[] { "it_q9.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 160 ), new String[] { "it_q8.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 159 ), new String[] { "it_q7.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 158 ), new String[] { "it_q6.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 157 ), new String[] { "it_q5.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 156 ), new String[] { "it_q4.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 155 ), new String[] { "it_q3.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 154 ), new String[] { "it_q2.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 153 ), new String[] { "it_q14.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 152 ), new String[] { "it_q13.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 151 ), new String[] { "it_q12.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 150 ), new String[] { "it_q11.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 149 ), new String[] { "it_q10.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 148 ), new String[] { "it_q1.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 147 ), new String[] { "it_q0.bin", "/res/questions/it_reduced" } );
		Resources_resourceNames.put( new Integer( 146 ), new String[] { "it_ff.bin", "/res/questions/it_reduced" } );
		// Keys 130 to 145 are the de group in /res/questions/de_reduced, base 114 + 16 = 130. The
		// de group ends at 145, and the it group starts right after at 146.
		Resources_resourceNames.put( new Integer( 145 ), new String[] { "de_q9.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 144 ), new String[] { "de_q8.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 143 ), new String[] { "de_q7.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 142 ), new String[] { "de_q6.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 141 ), new String[] { "de_q5.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 140 ), new String[] { "de_q4.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 139 ), new String[] { "de_q3.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 138 ), new String[] { "de_q2.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 137 ), new String[] { "de_q14.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 136 ), new String[] { "de_q13.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 135 ), new String[] { "de_q12.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 134 ), new String[] { "de_q11.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 133 ), new String[] { "de_q10.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 132 ), new String[] { "de_q1.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 131 ), new String[] { "de_q0.bin", "/res/questions/de_reduced" } );
		Resources_resourceNames.put( new Integer( 130 ), new String[] { "de_ff.bin", "/res/questions/de_reduced" } );
		// Keys 114 to 129 are the en group in /res/questions/en_reduced. It is the lowest of the
		// six question groups and starts right after the last graphics key, 113, so these groups
		// cover 96 keys in all, from 114 to 209.
		Resources_resourceNames.put( new Integer( 129 ), new String[] { "en_q9.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 128 ), new String[] { "en_q8.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 127 ), new String[] { "en_q7.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 126 ), new String[] { "en_q6.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 125 ), new String[] { "en_q5.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 124 ), new String[] { "en_q4.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 123 ), new String[] { "en_q3.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 122 ), new String[] { "en_q2.bin", "/res/questions/en_reduced" } );
		// en_q14.bin maps to 121 and en_q2.bin to 122, the same string-order gap seen in every
		// language group.
		Resources_resourceNames.put( new Integer( 121 ), new String[] { "en_q14.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 120 ), new String[] { "en_q13.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 119 ), new String[] { "en_q12.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 118 ), new String[] { "en_q11.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 117 ), new String[] { "en_q10.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 116 ), new String[] { "en_q1.bin", "/res/questions/en_reduced" } );
		Resources_resourceNames.put( new Integer( 115 ), new String[] { "en_q0.bin", "/res/questions/en_reduced" } );
		// en_ff.bin at 114 is the first key past the non-question resources. Adding a resource
		// below here would shift every question key unless the new key is put above 209.
		Resources_resourceNames.put( new Integer( 114 ), new String[] { "en_ff.bin", "/res/questions/en_reduced" } );
		// Key 113 is the only entry in /res/gfx/spotlight/medium_no_transparency.
		Resources_resourceNames.put( new Integer( 113 ), new String[] { "spotlight01.png", "/res/gfx/spotlight/medium_no_transparency" } );
		// Keys 108 to 112 are the five files in /res/gfx/lozenge_palette. Their names end in
		// .png.plte and are stored exactly as written. Their order ignores letter case: BLACK2,
		// GREEN3, Int_Drk__5, Int_lght_6, then PUR.
		Resources_resourceNames.put( new Integer( 112 ), new String[] { "PALLETTE_PUR.png.plte", "/res/gfx/lozenge_palette" } );
		Resources_resourceNames.put( new Integer( 111 ), new String[] { "PALLETTE_Int_lght_6.png.plte", "/res/gfx/lozenge_palette" } );
		Resources_resourceNames.put( new Integer( 110 ), new String[] { "PALLETTE_Int_Drk__5.png.plte", "/res/gfx/lozenge_palette" } );
		Resources_resourceNames.put( new Integer( 109 ), new String[] { "PALLETTE_GREEN3.png.plte", "/res/gfx/lozenge_palette" } );
		Resources_resourceNames.put( new Integer( 108 ), new String[] { "PALLETTE_BLACK2.png.plte", "/res/gfx/lozenge_palette" } );
		// Keys 95 to 107 are the 13 files in /res/gfx/font_palette, ordered by name from
		// Pal_blk_grn at 95 to Pal_wht_pur at 107. Any name that is looked up must match exactly,
		// including the double .png.plte suffix.
		Resources_resourceNames.put( new Integer( 107 ), new String[] { "Pal_wht_pur.png.plte", "/res/gfx/font_palette" } );
		Resources_resourceNames.put( new Integer( 106 ), new String[] { "Pal_wht_org.png.plte", "/res/gfx/font_palette" } );
		Resources_resourceNames.put( new Integer( 105 ), new String[] { "Pal_wht_litblu.png.plte", "/res/gfx/font_palette" } );
		Resources_resourceNames.put( new Integer( 104 ), new String[] { "Pal_wht_gry.png.plte", "/res/gfx/font_palette" } );
		Resources_resourceNames.put( new Integer( 103 ), new String[] { "Pal_wht_grn.png.plte", "/res/gfx/font_palette" } );
		Resources_resourceNames.put( new Integer( 102 ), new String[] { "Pal_wht_drkblu.png.plte", "/res/gfx/font_palette" } );
		Resources_resourceNames.put( new Integer( 101 ), new String[] { "Pal_wht_blu.png.plte", "/res/gfx/font_palette" } );
		Resources_resourceNames.put( new Integer( 100 ), new String[] { "Pal_wht_blk.png.plte", "/res/gfx/font_palette" } );
		Resources_resourceNames.put( new Integer( 99 ), new String[] { "Pal_org_pur.png.plte", "/res/gfx/font_palette" } );
		Resources_resourceNames.put( new Integer( 98 ), new String[] { "Pal_org_blk.png.plte", "/res/gfx/font_palette" } );
		Resources_resourceNames.put( new Integer( 97 ), new String[] { "Pal_blu_chq.png.plte", "/res/gfx/font_palette" } );
		Resources_resourceNames.put( new Integer( 96 ), new String[] { "Pal_blk_org.png.plte", "/res/gfx/font_palette" } );
		Resources_resourceNames.put( new Integer( 95 ), new String[] { "Pal_blk_grn.png.plte", "/res/gfx/font_palette" } );
		// The font uses two keys in /res/bitmapfont: font.png at 93 and font.bft at 94. In this
		// pair the png gets the lower key, even though that is not alphabetical order.
		Resources_resourceNames.put( new Integer( 94 ), new String[] { "font.bft", "/res/bitmapfont" } );
		Resources_resourceNames.put( new Integer( 93 ), new String[] { "font.png", "/res/bitmapfont" } );
		// Keys 84 to 92 are nine MIDI files in /res/sound/midi_less_channels, ordered by name from
		// bg_0.mid at 84 to win.mid at 92.
		Resources_resourceNames.put( new Integer( 92 ), new String[] { "win.mid", "/res/sound/midi_less_channels" } );
		Resources_resourceNames.put( new Integer( 91 ), new String[] { "theme.mid", "/res/sound/midi_less_channels" } );
		Resources_resourceNames.put( new Integer( 90 ), new String[] { "start_game.mid", "/res/sound/midi_less_channels" } );
		Resources_resourceNames.put( new Integer( 89 ), new String[] { "lifeline.mid", "/res/sound/midi_less_channels" } );
		Resources_resourceNames.put( new Integer( 88 ), new String[] { "lets_play.mid", "/res/sound/midi_less_channels" } );
		Resources_resourceNames.put( new Integer( 87 ), new String[] { "incorrect_answer.mid", "/res/sound/midi_less_channels" } );
		Resources_resourceNames.put( new Integer( 86 ), new String[] { "correct_answer.mid", "/res/sound/midi_less_channels" } );
		Resources_resourceNames.put( new Integer( 85 ), new String[] { "bg_1.mid", "/res/sound/midi_less_channels" } );
		Resources_resourceNames.put( new Integer( 84 ), new String[] { "bg_0.mid", "/res/sound/midi_less_channels" } );
		// Keys 81 to 83 are the three images in /res/gfx/splashes/128x160. Their order ignores
		// case: bg.png at 81, CLASSIC_bg.png at 82, int_BG.png at 83.
		Resources_resourceNames.put( new Integer( 83 ), new String[] { "int_BG.png", "/res/gfx/splashes/128x160" } );
		Resources_resourceNames.put( new Integer( 82 ), new String[] { "CLASSIC_bg.png", "/res/gfx/splashes/128x160" } );
		Resources_resourceNames.put( new Integer( 81 ), new String[] { "bg.png", "/res/gfx/splashes/128x160" } );
		// Key 80 is the only entry in /res/gfx/crowd_and_strip/128_width. It sits between the
		// /res/gfx/small_e350 run (0 to 79) and the splash images.
		Resources_resourceNames.put( new Integer( 80 ), new String[] { "crowd.png", "/res/gfx/crowd_and_strip/128_width" } );
		// Keys 0 to 79 all point into /res/gfx/small_e350, and their order follows the file names.
		// A .sprite file usually sits next to its .png frames: yes.sprite is 77, yes_0.png is 78
		// and yes_1.png is 79, because "." sorts before "_".
		Resources_resourceNames.put( new Integer( 79 ), new String[] { "yes_1.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 78 ), new String[] { "yes_0.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 77 ), new String[] { "yes.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 76 ), new String[] { "tips.png", "/res/gfx/small_e350" } );
		// Where a base name has both a .png and a .sprite, the png gets the lower key because "p"
		// sorts before "s": timer_classic.png is 74 and timer_classic.sprite is 75.
		Resources_resourceNames.put( new Integer( 75 ), new String[] { "timer_classic.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 74 ), new String[] { "timer_classic.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 73 ), new String[] { "timer.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 72 ), new String[] { "timer.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 71 ), new String[] { "spark.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 70 ), new String[] { "spark.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 69 ), new String[] { "phone_arrows.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 68 ), new String[] { "pen.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 67 ), new String[] { "pen.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 66 ), new String[] { "no_1.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 65 ), new String[] { "no_0.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 64 ), new String[] { "no.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 63 ), new String[] { "menu_1.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 62 ), new String[] { "menu_0.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 61 ), new String[] { "menu.sprite", "/res/gfx/small_e350" } );
		// lozenge_glow.sprite and its three frames use keys 57 to 60. They come after the
		// lozenge_classic set because "g" sorts after "c".
		Resources_resourceNames.put( new Integer( 60 ), new String[] { "lozenge_glow_2.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 59 ), new String[] { "lozenge_glow_1.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 58 ), new String[] { "lozenge_glow_0.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 57 ), new String[] { "lozenge_glow.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 56 ), new String[] { "lozenge_classic_5.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 55 ), new String[] { "lozenge_classic_4.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 54 ), new String[] { "lozenge_classic_3.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 53 ), new String[] { "lozenge_classic_2.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 52 ), new String[] { "lozenge_classic_1.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 51 ), new String[] { "lozenge_classic_0.png", "/res/gfx/small_e350" } );
		// The lozenge_classic set uses keys 50 to 56: the sprite at 50, then frames _0 to _5 at 51
		// to 56. It comes after lozenge_2.png at 49 because "2" sorts before "c".
		Resources_resourceNames.put( new Integer( 50 ), new String[] { "lozenge_classic.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 49 ), new String[] { "lozenge_2.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 48 ), new String[] { "lozenge_1.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 47 ), new String[] { "lozenge_0.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 46 ), new String[] { "lozenge.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 45 ), new String[] { "line.png", "/res/gfx/small_e350" } );
		// Each of the five lifeline indexes 0 to 4 has four keys in this order: png, sprite,
		// classic png, classic sprite. lifeline0 uses 25 to 28 and lifeline4 uses 41 to 44, so
		// lifeline n starts at 25 + 4n.
		Resources_resourceNames.put( new Integer( 44 ), new String[] { "lifeline4_classic.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 43 ), new String[] { "lifeline4_classic.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 42 ), new String[] { "lifeline4.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 41 ), new String[] { "lifeline4.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 40 ), new String[] { "lifeline3_classic.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 39 ), new String[] { "lifeline3_classic.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 38 ), new String[] { "lifeline3.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 37 ), new String[] { "lifeline3.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 36 ), new String[] { "lifeline2_classic.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 35 ), new String[] { "lifeline2_classic.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 34 ), new String[] { "lifeline2.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 33 ), new String[] { "lifeline2.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 32 ), new String[] { "lifeline1_classic.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 31 ), new String[] { "lifeline1_classic.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 30 ), new String[] { "lifeline1.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 29 ), new String[] { "lifeline1.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 28 ), new String[] { "lifeline0_classic.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 27 ), new String[] { "lifeline0_classic.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 26 ), new String[] { "lifeline0.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 25 ), new String[] { "lifeline0.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 24 ), new String[] { "label_panel_1.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 23 ), new String[] { "label_panel_0.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 22 ), new String[] { "label_panel.sprite", "/res/gfx/small_e350" } );
		// int_timer.png is 20 and int_timer.sprite is 21, following the same png-before-sprite
		// rule as the other pairs in this directory.
		Resources_resourceNames.put( new Integer( 21 ), new String[] { "int_timer.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 20 ), new String[] { "int_timer.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 19 ), new String[] { "friends.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 18 ), new String[] { "ellipse_1.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 17 ), new String[] { "ellipse_0.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 16 ), new String[] { "ellipse.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 15 ), new String[] { "ellipse.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 14 ), new String[] { "confirm_1.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 13 ), new String[] { "confirm_0.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 12 ), new String[] { "confirm.sprite", "/res/gfx/small_e350" } );
		// cheque.png and cheque.sprite use keys 8 and 9, and cheque_numbers.png and its sprite use
		// 10 and 11. The plain name sorts first because "." comes before "_".
		Resources_resourceNames.put( new Integer( 11 ), new String[] { "cheque_numbers.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 10 ), new String[] { "cheque_numbers.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 9 ), new String[] { "cheque.sprite", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 8 ), new String[] { "cheque.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 7 ), new String[] { "bar_top.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 6 ), new String[] { "bar_classic.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 5 ), new String[] { "bar_bot.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 4 ), new String[] { "bar.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 3 ), new String[] { "back_1.png", "/res/gfx/small_e350" } );
		Resources_resourceNames.put( new Integer( 2 ), new String[] { "back_0.png", "/res/gfx/small_e350" } );
		// back.sprite at 1 comes before back_0.png at 2 and back_1.png at 3, again because "."
		// sorts before "_".
		Resources_resourceNames.put( new Integer( 1 ), new String[] { "back.sprite", "/res/gfx/small_e350" } );
		// Key 0 is the last put. After it the table holds all 210 entries, and a get for any
		// Integer from 0 to 209 returns an array. Integer compares by value, so any Integer with
		// the same value finds the entry. A key outside that range gets null from Hashtable.get,
		// and a null key throws NullPointerException.
		Resources_resourceNames.put( new Integer( 0 ), new String[] { "aud_box_corners.png", "/res/gfx/small_e350" } );
	}

}
