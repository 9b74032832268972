/*
 * Defines fixed tables of int ids and nothing else. Some arrays are followed by int constants
 * whose names extend the array's name and whose values are slot positions within that array. A
 * caller uses one array as a list of ids and reads a slot with the matching position constant, so
 * a constant is only meaningful next to the array it is named after. The arrays are built once,
 * when the class is initialized, and nothing here changes after that.
 */
package app.ui.resources;

/**
 * Attribute id arrays for styled views. The int constants that follow an array
 * are positions of entries within that array.
 */
public final class ResourceIds {

    /**
     * Holds 29 ids in ascending order, with no position constants after it, so the file names none
     * of its slots. A slot is found by counting; for example, 2130904149 sits at position 27.
     */
    public static final int[] STYLEABLE_1 = new int[]{2130903104, 2130903111, 2130903112, 2130903316, 2130903317,
            2130903318, 2130903319, 2130903320, 2130903321, 2130903360, 2130903379, 2130903380, 2130903411,
            2130903525, 2130903532, 2130903539, 2130903540, 2130903544, 2130903563, 2130903586, 2130903708,
            2130903835, 2130903889, 2130903896, 2130903897, 2130904016, 2130904020, 2130904149, 2130904163};
    /**
     * A one-entry array still works wherever an array is needed, and its only valid position is 0.
     * The same id, 16842931, also opens STYLEABLE_43 and STYLEABLE_101, so an id alone does not
     * tell which array a slot came from.
     */
    public static final int[] STYLEABLE_2 = new int[]{16842931};
    /**
     * 16843071 is at position 0 here and in STYLEABLE_27, but at position 3 in STYLEABLE_130. That
     * is why a position is only read against the array it was taken from.
     */
    public static final int[] STYLEABLE_3 = new int[]{16843071};
    /**
     * This array has zero length: iterating it does nothing, and reading position 0 throws
     * ArrayIndexOutOfBoundsException. Each new int[0] creates its own object, so this array and
     * STYLEABLE_14 compare unequal with == even though Arrays.equals reports them equal.
     */
    public static final int[] STYLEABLE_4 = new int[0];
    /**
     * Five of these six ids (2130903104, 2130903111, 2130903525, 2130904020 and 2130904163) also
     * appear in STYLEABLE_1. Each array lists its own literals, so changing an id in one leaves
     * the other unchanged.
     */
    public static final int[] STYLEABLE_5 = new int[]{2130903104, 2130903111, 2130903252, 2130903525, 2130904020,
            2130904163};
    public static final int[] STYLEABLE_6 = new int[]{2130903435, 2130903569};
    /**
     * The entries fall into two numeric ranges, near 16.8 million and near 2.13 billion. The
     * smaller values come first, so the array ascends as a whole.
     */
    public static final int[] STYLEABLE_7 = new int[]{16842994, 2130903167, 2130903170, 2130903697, 2130903698,
            2130903831, 2130903963, 2130903969};
    /**
     * Holds the same six ids, in the same order, as STYLEABLE_121. The two are separate array
     * objects, so comparing them by identity gives false even though their contents match.
     */
    public static final int[] STYLEABLE_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] STYLEABLE_9 = new int[]{16842960, 16843161};
    /**
     * 16843161 is the first entry here at position 0, but the last entry of STYLEABLE_9 at
     * position 1. It is also the sole entry of STYLEABLE_122.
     */
    public static final int[] STYLEABLE_10 = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * Holds eight ids, each named by one of the constants 0 through 7. For example,
     * STYLEABLE_11_INDEX_3 = 3 reads 2130903411, and STYLEABLE_11_INDEX_7 reads the last entry,
     * 2130904006.
     */
    public static final int[] STYLEABLE_11 = new int[]{16842964, 16843919, 16844096, 2130903411, 2130903436,
            2130903687, 2130903688, 2130904006};
    /**
     * Each position constant is a static final int set from a literal, so javac copies its value
     * into every class that reads it. After a value here changes, those classes must be recompiled
     * or they keep the old number. Reading such a constant also does not, by itself, trigger
     * initialization of this class or building of its arrays.
     */
    public static final int STYLEABLE_11_INDEX_0 = 0;
    public static final int STYLEABLE_11_INDEX_1 = 1;
    public static final int STYLEABLE_11_INDEX_2 = 2;
    public static final int STYLEABLE_11_INDEX_3 = 3;
    public static final int STYLEABLE_11_INDEX_4 = 4;
    public static final int STYLEABLE_11_INDEX_5 = 5;
    public static final int STYLEABLE_11_INDEX_6 = 6;
    public static final int STYLEABLE_11_INDEX_7 = 7;
    public static final int[] STYLEABLE_12 = new int[]{2130903997, 2130903998, 2130904002, 2130904003};
    /**
     * Holds three consecutive ids, 2130903683 to 2130903685, so a position here equals the id
     * minus 2130903683. For example, 2130903685 - 2130903683 = 2 matches STYLEABLE_13_INDEX_2.
     * That shortcut fails for arrays that have gaps between their ids.
     */
    public static final int[] STYLEABLE_13 = new int[]{2130903683, 2130903684, 2130903685};
    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_13_INDEX_1 = 1;
    public static final int STYLEABLE_13_INDEX_2 = 2;
    /**
     * A second empty array. Like STYLEABLE_4 it has no valid positions, so no position constant
     * could apply to it.
     */
    public static final int[] STYLEABLE_14 = new int[0];
    public static final int[] STYLEABLE_15 = new int[]{16843033, 2130903988, 2130904147, 2130904148};
    public static final int[] STYLEABLE_16 = new int[]{16843074, 2130904143, 2130904144, 2130904145};
    public static final int[] STYLEABLE_17 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    /**
     * The entry 2130903503 is at position 16 here but at position 12 in STYLEABLE_128. Applying
     * STYLEABLE_128_INDEX_12 to this array would read 2130903399 instead. Position constants never
     * carry over between arrays, even when the arrays share ids.
     */
    public static final int[] STYLEABLE_18 = new int[]{16842804, 2130903098, 2130903099, 2130903100, 2130903101,
            2130903102, 2130903392, 2130903393, 2130903394, 2130903395, 2130903397, 2130903398, 2130903399,
            2130903400, 2130903415, 2130903467, 2130903503, 2130903512, 2130903612, 2130903690, 2130904061,
            2130904116};
    /**
     * No position constants follow this long list, so the file names none of its slots. It begins
     * with two lower-range ids, 16842839 and 16842926, before the run that starts at 2130903042.
     */
    public static final int[] STYLEABLE_19 = new int[]{16842839, 16842926, 2130903042, 2130903043, 2130903044,
            2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052,
            2130903053, 2130903054, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061,
            2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069,
            2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903078, 2130903079, 2130903080,
            2130903081, 2130903082, 2130903097, 2130903140, 2130903159, 2130903160, 2130903161, 2130903162,
            2130903163, 2130903172, 2130903173, 2130903199, 2130903210, 2130903265, 2130903266, 2130903267,
            2130903269, 2130903270, 2130903271, 2130903272, 2130903290, 2130903292, 2130903303, 2130903331,
            2130903374, 2130903375, 2130903376, 2130903382, 2130903387, 2130903404, 2130903405, 2130903408,
            2130903409, 2130903410, 2130903539, 2130903557, 2130903693, 2130903694, 2130903695, 2130903696,
            2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706,
            2130903707, 2130903861, 2130903862, 2130903863, 2130903888, 2130903890, 2130903904, 2130903908,
            2130903909, 2130903910, 2130903934, 2130903935, 2130903936, 2130903937, 2130903979, 2130903980,
            2130904027, 2130904084, 2130904086, 2130904087, 2130904088, 2130904090, 2130904091, 2130904092,
            2130904093, 2130904104, 2130904105, 2130904166, 2130904167, 2130904169, 2130904170, 2130904205,
            2130904219, 2130904220, 2130904221, 2130904222, 2130904223, 2130904224, 2130904225, 2130904226,
            2130904227, 2130904228};
    /**
     * Holds twelve ids with constants 0 through 11. The highest constant is one less than the
     * length, so STYLEABLE_20_INDEX_11 reads the last entry, 2130904204, and no constant reaches
     * past the end.
     */
    public static final int[] STYLEABLE_20 = new int[]{2130903105, 2130903115, 2130903116, 2130903118, 2130903119,
            2130903120, 2130903541, 2130903542, 2130903761, 2130903841, 2130904203, 2130904204};
    public static final int STYLEABLE_20_INDEX_0 = 0;
    public static final int STYLEABLE_20_INDEX_1 = 1;
    public static final int STYLEABLE_20_INDEX_2 = 2;
    public static final int STYLEABLE_20_INDEX_3 = 3;
    public static final int STYLEABLE_20_INDEX_4 = 4;
    public static final int STYLEABLE_20_INDEX_5 = 5;
    public static final int STYLEABLE_20_INDEX_6 = 6;
    public static final int STYLEABLE_20_INDEX_7 = 7;
    public static final int STYLEABLE_20_INDEX_8 = 8;
    public static final int STYLEABLE_20_INDEX_9 = 9;
    public static final int STYLEABLE_20_INDEX_10 = 10;
    public static final int STYLEABLE_20_INDEX_11 = 11;
    public static final int[] STYLEABLE_21 = new int[]{16843065, 2130903530, 2130903564, 2130903774, 2130903956,
            2130903958, 2130904178, 2130904181, 2130904186};
    /**
     * Three of its ids, 2130903854, 2130903856 and 2130903857, sit at positions 12 to 14 here. The
     * same ids sit at positions 16 to 18 in STYLEABLE_24 and at positions 3 to 5 in STYLEABLE_60.
     */
    public static final int[] STYLEABLE_22 = new int[]{2130903113, 2130903411, 2130903453, 2130903454, 2130903455,
            2130903456, 2130903457, 2130903458, 2130903459, 2130903533, 2130903770, 2130903834, 2130903854,
            2130903856, 2130903857, 2130903920};
    public static final int[] STYLEABLE_23 = new int[]{16843072, 2130903580};
    /**
     * Holds twenty-two ids, but the constants that follow run only from 0 to 20, so position 21,
     * which holds 2130903952, has no name. STYLEABLE_24_INDEX_20 reads 2130903944.
     */
    public static final int[] STYLEABLE_24 = new int[]{16843039, 16843040, 16843840, 2130903113, 2130903127,
            2130903128, 2130903129, 2130903130, 2130903131, 2130903133, 2130903134, 2130903135, 2130903519,
            2130903713, 2130903714, 2130903715, 2130903854, 2130903856, 2130903857, 2130903860, 2130903944,
            2130903952};
    /**
     * Positions 13 through 19 of this array hold the seven ids of STYLEABLE_60, in the same order.
     * So STYLEABLE_24_INDEX_13 reads 2130903713, which is also STYLEABLE_60[0].
     */
    public static final int STYLEABLE_24_INDEX_0 = 0;
    public static final int STYLEABLE_24_INDEX_1 = 1;
    public static final int STYLEABLE_24_INDEX_2 = 2;
    public static final int STYLEABLE_24_INDEX_3 = 3;
    public static final int STYLEABLE_24_INDEX_4 = 4;
    public static final int STYLEABLE_24_INDEX_5 = 5;
    public static final int STYLEABLE_24_INDEX_6 = 6;
    public static final int STYLEABLE_24_INDEX_7 = 7;
    public static final int STYLEABLE_24_INDEX_8 = 8;
    public static final int STYLEABLE_24_INDEX_9 = 9;
    public static final int STYLEABLE_24_INDEX_10 = 10;
    public static final int STYLEABLE_24_INDEX_11 = 11;
    public static final int STYLEABLE_24_INDEX_12 = 12;
    public static final int STYLEABLE_24_INDEX_13 = 13;
    public static final int STYLEABLE_24_INDEX_14 = 14;
    public static final int STYLEABLE_24_INDEX_15 = 15;
    public static final int STYLEABLE_24_INDEX_16 = 16;
    public static final int STYLEABLE_24_INDEX_17 = 17;
    public static final int STYLEABLE_24_INDEX_18 = 18;
    public static final int STYLEABLE_24_INDEX_19 = 19;
    public static final int STYLEABLE_24_INDEX_20 = 20;
    public static final int[] STYLEABLE_25 = new int[]{2130903083};
    public static final int[] STYLEABLE_26 = new int[]{2130903903, 2130903955};
    /**
     * Its last five ids also appear in STYLEABLE_115, where 2130903322 sits at position 0 instead
     * of 8. STYLEABLE_115 also holds 2130903324 and 2130903327, which this array does not list, so
     * the shared ids do not keep a fixed offset between the two.
     */
    public static final int[] STYLEABLE_27 = new int[]{16843071, 16843072, 2130903176, 2130903177, 2130903178,
            2130903180, 2130903181, 2130903182, 2130903322, 2130903323, 2130903325, 2130903326, 2130903328};
    public static final int[] STYLEABLE_28 = new int[]{16843016, 2130903196, 2130903197, 2130903198};
    /**
     * Holds forty-two ids. Constants follow for positions 0 to 37 and 39 to 41, so position 38,
     * which holds 2130903952, has no name. STYLEABLE_29_INDEX_37 reads 2130903944, and
     * STYLEABLE_29_INDEX_39 reads 2130903960.
     */
    public static final int[] STYLEABLE_29 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130903202, 2130903203, 2130903207, 2130903208, 2130903211, 2130903212, 2130903213,
            2130903215, 2130903216, 2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903226,
            2130903227, 2130903228, 2130903230, 2130903245, 2130903246, 2130903247, 2130903248, 2130903249,
            2130903250, 2130903251, 2130903425, 2130903531, 2130903545, 2130903549, 2130903922, 2130903944,
            2130903952, 2130903960, 2130904106, 2130904122};
    /**
     * Positions 0 through 6 hold the seven lower-range ids, from 16842804 to 16843237. So
     * STYLEABLE_29_INDEX_7 is the first slot that holds a higher id, 2130903202.
     */
    public static final int STYLEABLE_29_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_2 = 2;
    public static final int STYLEABLE_29_INDEX_3 = 3;
    public static final int STYLEABLE_29_INDEX_4 = 4;
    public static final int STYLEABLE_29_INDEX_5 = 5;
    public static final int STYLEABLE_29_INDEX_6 = 6;
    public static final int STYLEABLE_29_INDEX_7 = 7;
    public static final int STYLEABLE_29_INDEX_8 = 8;
    public static final int STYLEABLE_29_INDEX_9 = 9;
    public static final int STYLEABLE_29_INDEX_10 = 10;
    public static final int STYLEABLE_29_INDEX_11 = 11;
    public static final int STYLEABLE_29_INDEX_12 = 12;
    public static final int STYLEABLE_29_INDEX_13 = 13;
    public static final int STYLEABLE_29_INDEX_14 = 14;
    public static final int STYLEABLE_29_INDEX_15 = 15;
    public static final int STYLEABLE_29_INDEX_16 = 16;
    public static final int STYLEABLE_29_INDEX_17 = 17;
    public static final int STYLEABLE_29_INDEX_18 = 18;
    public static final int STYLEABLE_29_INDEX_19 = 19;
    public static final int STYLEABLE_29_INDEX_20 = 20;
    public static final int STYLEABLE_29_INDEX_21 = 21;
    public static final int STYLEABLE_29_INDEX_22 = 22;
    public static final int STYLEABLE_29_INDEX_23 = 23;
    public static final int STYLEABLE_29_INDEX_24 = 24;
    public static final int STYLEABLE_29_INDEX_25 = 25;
    public static final int STYLEABLE_29_INDEX_26 = 26;
    public static final int STYLEABLE_29_INDEX_27 = 27;
    public static final int STYLEABLE_29_INDEX_28 = 28;
    public static final int STYLEABLE_29_INDEX_29 = 29;
    public static final int STYLEABLE_29_INDEX_30 = 30;
    public static final int STYLEABLE_29_INDEX_31 = 31;
    public static final int STYLEABLE_29_INDEX_32 = 32;
    public static final int STYLEABLE_29_INDEX_33 = 33;
    public static final int STYLEABLE_29_INDEX_34 = 34;
    public static final int STYLEABLE_29_INDEX_35 = 35;
    public static final int STYLEABLE_29_INDEX_36 = 36;
    public static final int STYLEABLE_29_INDEX_37 = 37;
    /**
     * The run jumps from INDEX_37 to INDEX_39. A constant's value, not its place in this list, is
     * the slot it reads, so these three constants still read positions 39, 40 and 41; the last of
     * them reads 2130904122.
     */
    public static final int STYLEABLE_29_INDEX_39 = 39;
    public static final int STYLEABLE_29_INDEX_40 = 40;
    public static final int STYLEABLE_29_INDEX_41 = 41;
    public static final int[] STYLEABLE_30 = new int[]{2130903201, 2130903222, 2130903223, 2130903224, 2130903941,
            2130903970, 2130903971};
    public static final int[] STYLEABLE_31 = new int[]{2130903565, 2130903567, 2130903568};
    /**
     * Two ids, with constants 0 and 1 naming both slots: STYLEABLE_32_INDEX_0 reads 2130903241,
     * and STYLEABLE_32_INDEX_1 reads 2130903244.
     */
    public static final int[] STYLEABLE_32 = new int[]{2130903241, 2130903244};
    public static final int STYLEABLE_32_INDEX_0 = 0;
    public static final int STYLEABLE_32_INDEX_1 = 1;
    /**
     * Holds three ids, named by constants 0 to 2. Its middle id, 2130903744, is also the sole
     * entry of STYLEABLE_107, where STYLEABLE_107_INDEX_0 reads it at position 0 rather than 1.
     */
    public static final int[] STYLEABLE_33 = new int[]{2130903242, 2130903744, 2130903942};
    public static final int STYLEABLE_33_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_2 = 2;
    /**
     * Holds twenty-four ids, each named by one of the constants 0 to 23 that follow. For example,
     * STYLEABLE_34_INDEX_18 reads 2130904149, the same id found at position 27 of STYLEABLE_1.
     */
    public static final int[] STYLEABLE_34 = new int[]{2130903256, 2130903257, 2130903258, 2130903329, 2130903438,
            2130903439, 2130903440, 2130903441, 2130903442, 2130903443, 2130903444, 2130903445, 2130903452,
            2130903514, 2130903764, 2130903929, 2130903931, 2130904007, 2130904149, 2130904151, 2130904152,
            2130904159, 2130904162, 2130904165};
    public static final int STYLEABLE_34_INDEX_0 = 0;
    public static final int STYLEABLE_34_INDEX_1 = 1;
    public static final int STYLEABLE_34_INDEX_2 = 2;
    public static final int STYLEABLE_34_INDEX_3 = 3;
    public static final int STYLEABLE_34_INDEX_4 = 4;
    public static final int STYLEABLE_34_INDEX_5 = 5;
    public static final int STYLEABLE_34_INDEX_6 = 6;
    public static final int STYLEABLE_34_INDEX_7 = 7;
    public static final int STYLEABLE_34_INDEX_8 = 8;
    public static final int STYLEABLE_34_INDEX_9 = 9;
    public static final int STYLEABLE_34_INDEX_10 = 10;
    public static final int STYLEABLE_34_INDEX_11 = 11;
    public static final int STYLEABLE_34_INDEX_12 = 12;
    public static final int STYLEABLE_34_INDEX_13 = 13;
    public static final int STYLEABLE_34_INDEX_14 = 14;
    public static final int STYLEABLE_34_INDEX_15 = 15;
    public static final int STYLEABLE_34_INDEX_16 = 16;
    public static final int STYLEABLE_34_INDEX_17 = 17;
    public static final int STYLEABLE_34_INDEX_18 = 18;
    public static final int STYLEABLE_34_INDEX_19 = 19;
    public static final int STYLEABLE_34_INDEX_20 = 20;
    public static final int STYLEABLE_34_INDEX_21 = 21;
    public static final int STYLEABLE_34_INDEX_22 = 22;
    public static final int STYLEABLE_34_INDEX_23 = 23;
    /**
     * Two ids, both named: STYLEABLE_35_INDEX_0 reads 2130903621, and STYLEABLE_35_INDEX_1 reads
     * 2130903622.
     */
    public static final int[] STYLEABLE_35 = new int[]{2130903621, 2130903622};
    public static final int STYLEABLE_35_INDEX_0 = 0;
    public static final int STYLEABLE_35_INDEX_1 = 1;
    public static final int[] STYLEABLE_36 = new int[]{16843173, 16843551, 16844359, 2130903084, 2130903608};
    public static final int[] STYLEABLE_37 = new int[]{16843015, 2130903164, 2130903174, 2130903175};
    /**
     * A long list with no position constants. Its first 27 ids come from the lower range, so the
     * first higher id, 2130903087, sits at position 27.
     */
    public static final int[] STYLEABLE_38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130903087, 2130903088, 2130903122, 2130903123, 2130903124, 2130903195, 2130903311,
            2130903312, 2130903391, 2130903483, 2130903484, 2130903485, 2130903486, 2130903487, 2130903488,
            2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903497,
            2130903498, 2130903499, 2130903500, 2130903501, 2130903521, 2130903623, 2130903624, 2130903625,
            2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631, 2130903632, 2130903633,
            2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641,
            2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649,
            2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657,
            2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665,
            2130903666, 2130903667, 2130903668, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674,
            2130903675, 2130903676, 2130903677, 2130903678, 2130903681, 2130903686, 2130903825, 2130903826,
            2130903870, 2130903881, 2130903886, 2130903898, 2130903899, 2130903900, 2130904189, 2130904191,
            2130904193, 2130904210};
    /**
     * Shares a long run of ids with STYLEABLE_38 and STYLEABLE_41, but each list leaves out
     * different ids. This one holds 2130903682, which the other two lack, so positions do not line
     * up among the three.
     */
    public static final int[] STYLEABLE_39 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969,
            16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903122,
            2130903123, 2130903124, 2130903195, 2130903234, 2130903235, 2130903236, 2130903237, 2130903238,
            2130903308, 2130903311, 2130903312, 2130903483, 2130903484, 2130903485, 2130903486, 2130903487,
            2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495,
            2130903497, 2130903498, 2130903499, 2130903500, 2130903501, 2130903521, 2130903615, 2130903623,
            2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631,
            2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639,
            2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647,
            2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655,
            2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663,
            2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903670, 2130903671, 2130903672,
            2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903681, 2130903682,
            2130903686};
    public static final int[] STYLEABLE_40 = new int[]{2130903314, 2130903885};
    /**
     * Differs from STYLEABLE_38 in several ids. Among other differences, it lacks 2130903641 and
     * 2130903664 and adds 16843189, 16843190, 2130903307 and 2130903373. As a result, 2130903087
     * sits at position 27 in STYLEABLE_38 but at position 29 here.
     */
    public static final int[] STYLEABLE_41 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551,
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
            16843702, 16843770, 16843840, 2130903087, 2130903088, 2130903122, 2130903123, 2130903124, 2130903195,
            2130903307, 2130903311, 2130903312, 2130903373, 2130903391, 2130903483, 2130903484, 2130903485,
            2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493,
            2130903494, 2130903495, 2130903497, 2130903498, 2130903499, 2130903500, 2130903501, 2130903521,
            2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630,
            2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638,
            2130903639, 2130903640, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647,
            2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655,
            2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663,
            2130903665, 2130903666, 2130903667, 2130903668, 2130903670, 2130903671, 2130903672, 2130903673,
            2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903681, 2130903686, 2130903825,
            2130903826, 2130903870, 2130903881, 2130903886, 2130903900, 2130904191, 2130904193};
    public static final int[] STYLEABLE_42 = new int[]{2130903607, 2130904005};
    public static final int[] STYLEABLE_43 = new int[]{16842931, 2130903618, 2130903619, 2130903620, 2130903669,
            2130903679, 2130903680};
    public static final int[] STYLEABLE_44 = new int[]{2130903095, 2130903354, 2130903355, 2130903356, 2130903357,
            2130903358, 2130903359, 2130903361, 2130903362, 2130903363, 2130903772};
    public static final int[] STYLEABLE_45 = new int[]{2130903093, 2130903094, 2130903121, 2130903264, 2130903396,
            2130903518, 2130903978, 2130904128};
    /**
     * The single id 2130903411 also appears at position 3 of STYLEABLE_11 and at position 1 of
     * STYLEABLE_47.
     */
    public static final int[] STYLEABLE_46 = new int[]{2130903411};
    public static final int[] STYLEABLE_47 = new int[]{2130903255, 2130903411, 2130903446, 2130903531, 2130903960,
            2130903964};
    /**
     * Two consecutive ids, named by constants 0 and 1. The first, 2130903125, is also the sole
     * entry of STYLEABLE_50.
     */
    public static final int[] STYLEABLE_48 = new int[]{2130903125, 2130903126};
    public static final int STYLEABLE_48_INDEX_0 = 0;
    public static final int STYLEABLE_48_INDEX_1 = 1;
    /**
     * Holds seventeen ids. Constants follow for positions 0 to 12, 15 and 16, so positions 13 and
     * 14, which hold 2130903944 and 2130903952, have no name. STYLEABLE_49_INDEX_16 reads the last
     * entry, 2130904200.
     */
    public static final int[] STYLEABLE_49 = new int[]{16842766, 2130903113, 2130903114, 2130903139, 2130903411,
            2130903425, 2130903460, 2130903461, 2130903531, 2130903543, 2130903763, 2130903895, 2130903922,
            2130903944, 2130903952, 2130903960, 2130904200};
    public static final int STYLEABLE_49_INDEX_0 = 0;
    public static final int STYLEABLE_49_INDEX_1 = 1;
    public static final int STYLEABLE_49_INDEX_2 = 2;
    public static final int STYLEABLE_49_INDEX_3 = 3;
    public static final int STYLEABLE_49_INDEX_4 = 4;
    public static final int STYLEABLE_49_INDEX_5 = 5;
    public static final int STYLEABLE_49_INDEX_6 = 6;
    public static final int STYLEABLE_49_INDEX_7 = 7;
    public static final int STYLEABLE_49_INDEX_8 = 8;
    public static final int STYLEABLE_49_INDEX_9 = 9;
    public static final int STYLEABLE_49_INDEX_10 = 10;
    public static final int STYLEABLE_49_INDEX_11 = 11;
    public static final int STYLEABLE_49_INDEX_12 = 12;
    /**
     * After INDEX_12 the constants resume at 15, which reads 2130903960. The skipped values are
     * not renumbered, so INDEX_15 still means position 15.
     */
    public static final int STYLEABLE_49_INDEX_15 = 15;
    public static final int STYLEABLE_49_INDEX_16 = 16;
    /**
     * The single id 2130903125 is the same value that STYLEABLE_48_INDEX_0 reads from
     * STYLEABLE_48. Here STYLEABLE_50_INDEX_0 reads it, and both constants are 0.
     */
    public static final int[] STYLEABLE_50 = new int[]{2130903125};
    public static final int STYLEABLE_50_INDEX_0 = 0;
    public static final int[] STYLEABLE_51 = new int[]{2130903597, 2130903691};
    /**
     * Seven consecutive ids, 2130903504 to 2130903510, with no constants. Because they are
     * consecutive, an id's position is the id minus 2130903504; for example, 2130903510 is at 6.
     */
    public static final int[] STYLEABLE_52 = new int[]{2130903504, 2130903505, 2130903506, 2130903507, 2130903508,
            2130903509, 2130903510};
    public static final int[] STYLEABLE_53 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903502,
            2130903511, 2130903512, 2130903513, 2130904198};
    /**
     * Three ids, named by constants 0 to 2: two lower-range ids, 16843017 and 16843264, followed
     * by 2130903516 at position 2.
     */
    public static final int[] STYLEABLE_54 = new int[]{16843017, 16843264, 2130903516};
    public static final int STYLEABLE_54_INDEX_0 = 0;
    public static final int STYLEABLE_54_INDEX_1 = 1;
    public static final int STYLEABLE_54_INDEX_2 = 2;
    /**
     * Shares 16842755 and 16842961 with STYLEABLE_56. 16842755 is at position 0 in both. 16842961
     * is at position 2 here but at position 1 there, because this list also holds 16842960.
     */
    public static final int[] STYLEABLE_55 = new int[]{16842755, 16842960, 16842961};
    public static final int[] STYLEABLE_56 = new int[]{16842755, 16842961};
    public static final int[] STYLEABLE_57 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] STYLEABLE_58 = new int[]{16843173, 16844052};
    public static final int[] STYLEABLE_59 = new int[]{2130903086, 2130903136, 2130903158, 2130903330, 2130903350,
            2130903558, 2130903559, 2130903560, 2130903561, 2130903852, 2130903924, 2130903925, 2130903926,
            2130904212};
    /**
     * These seven ids are positions 13 to 19 of STYLEABLE_24, in the same order, so position k
     * here corresponds to position k + 13 there. For example, 2130903860 is at 6 here and at 19
     * there.
     */
    public static final int[] STYLEABLE_60 = new int[]{2130903713, 2130903714, 2130903715, 2130903854, 2130903856,
            2130903857, 2130903860};
    public static final int[] STYLEABLE_61 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903353, 2130903517, 2130903825,
            2130903827, 2130904189, 2130904191, 2130904193};
    public static final int[] STYLEABLE_62 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130903353, 2130903517, 2130903825, 2130903827, 2130904191,
            2130904193, 2130904214, 2130904215, 2130904216, 2130904217, 2130904218};
    public static final int[] STYLEABLE_63 = new int[]{2130903353, 2130903391, 2130903517, 2130903605, 2130903827,
            2130903870, 2130903872, 2130903873, 2130903874, 2130903875, 2130903972, 2130904191};
    /**
     * Matches STYLEABLE_62 up to position 15. After that, this list adds 2130904213 at position 16
     * and ends without 2130904218, so each later shared id sits one slot further on; 2130904214 is
     * at 17 here and at 16 there.
     */
    public static final int[] STYLEABLE_64 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130903353, 2130903517, 2130903825, 2130903827, 2130904191,
            2130904193, 2130904213, 2130904214, 2130904215, 2130904216, 2130904217};
    public static final int[] STYLEABLE_65 = new int[]{2130903517, 2130903827, 2130903828, 2130903829, 2130903844,
            2130903846, 2130903847, 2130904195, 2130904196, 2130904197, 2130904207, 2130904208, 2130904209};
    /**
     * Another long list with no constants. Its first nine ids come from the lower range, so the
     * first higher id, 2130903122, is at position 9.
     */
    public static final int[] STYLEABLE_66 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843701, 16843702, 2130903122, 2130903123, 2130903124, 2130903195, 2130903311, 2130903312,
            2130903521, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629,
            2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903637,
            2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645,
            2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653,
            2130903654, 2130903655, 2130903656, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662,
            2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903670, 2130903671,
            2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903681,
            2130903686, 2130903762, 2130903766, 2130903773, 2130903777};
    public static final int[] STYLEABLE_67 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130903380,
            2130903385, 2130903768, 2130903959};
    public static final int[] STYLEABLE_68 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] STYLEABLE_69 = new int[]{2130903562, 2130903566};
    public static final int[] STYLEABLE_70 = new int[]{16843436, 16843437};
    public static final int[] STYLEABLE_71 = new int[]{2130903106, 2130903107, 2130903108, 2130903109};
    public static final int[] STYLEABLE_72 = new int[]{2130903716, 2130903717, 2130903718, 2130903719, 2130903720,
            2130903721};
    /**
     * Holds six ids, named by constants 0 to 5. Positions 0 and 1 hold the two lower-range ids,
     * and STYLEABLE_73_INDEX_5 reads 2130903968.
     */
    public static final int[] STYLEABLE_73 = new int[]{16843296, 16843916, 2130903965, 2130903966, 2130903967,
            2130903968};
    public static final int STYLEABLE_73_INDEX_0 = 0;
    public static final int STYLEABLE_73_INDEX_1 = 1;
    public static final int STYLEABLE_73_INDEX_2 = 2;
    public static final int STYLEABLE_73_INDEX_3 = 3;
    public static final int STYLEABLE_73_INDEX_4 = 4;
    public static final int STYLEABLE_73_INDEX_5 = 5;
    /**
     * Holds twenty-two ids. Constants name positions 0 to 16 and 19 to 21, leaving 17 and 18,
     * which hold 2130903944 and 2130903952, unnamed. STYLEABLE_74_INDEX_19 reads 2130904008.
     */
    public static final int[] STYLEABLE_74 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130903113, 2130903114, 2130903338, 2130903411, 2130903544, 2130903546, 2130903547, 2130903548,
            2130903550, 2130903551, 2130903922, 2130903944, 2130903952, 2130904008, 2130904009, 2130904164};
    public static final int STYLEABLE_74_INDEX_0 = 0;
    public static final int STYLEABLE_74_INDEX_1 = 1;
    public static final int STYLEABLE_74_INDEX_2 = 2;
    public static final int STYLEABLE_74_INDEX_3 = 3;
    public static final int STYLEABLE_74_INDEX_4 = 4;
    public static final int STYLEABLE_74_INDEX_5 = 5;
    public static final int STYLEABLE_74_INDEX_6 = 6;
    public static final int STYLEABLE_74_INDEX_7 = 7;
    public static final int STYLEABLE_74_INDEX_8 = 8;
    public static final int STYLEABLE_74_INDEX_9 = 9;
    public static final int STYLEABLE_74_INDEX_10 = 10;
    public static final int STYLEABLE_74_INDEX_11 = 11;
    public static final int STYLEABLE_74_INDEX_12 = 12;
    public static final int STYLEABLE_74_INDEX_13 = 13;
    public static final int STYLEABLE_74_INDEX_14 = 14;
    public static final int STYLEABLE_74_INDEX_15 = 15;
    public static final int STYLEABLE_74_INDEX_16 = 16;
    /**
     * The constants resume at 19 after 16, and each remaining constant still reads the position
     * equal to its value. STYLEABLE_74_INDEX_21 reads the last entry, 2130904164.
     */
    public static final int STYLEABLE_74_INDEX_19 = 19;
    public static final int STYLEABLE_74_INDEX_20 = 20;
    public static final int STYLEABLE_74_INDEX_21 = 21;
    /**
     * Holds three ids, all named. STYLEABLE_75_INDEX_1 reads 2130903941 and STYLEABLE_75_INDEX_2
     * reads 2130903971; STYLEABLE_30 holds these same ids at positions 4 and 6.
     */
    public static final int[] STYLEABLE_75 = new int[]{2130903200, 2130903941, 2130903971};
    public static final int STYLEABLE_75_INDEX_0 = 0;
    public static final int STYLEABLE_75_INDEX_1 = 1;
    public static final int STYLEABLE_75_INDEX_2 = 2;
    /**
     * Holds ten ids, with constants only for positions 1 to 4 and 6 to 9. Position 0 (16843277)
     * and position 5 (2130903840) have no name. Its last entry, 2130904232, is the largest value
     * in the file and is still below Integer.MAX_VALUE (2147483647), so it stays a positive int
     * literal.
     */
    public static final int[] STYLEABLE_76 = new int[]{16843277, 2130903364, 2130903365, 2130903366, 2130903367,
            2130903840, 2130903907, 2130904230, 2130904231, 2130904232};
    public static final int STYLEABLE_76_INDEX_1 = 1;
    public static final int STYLEABLE_76_INDEX_2 = 2;
    public static final int STYLEABLE_76_INDEX_3 = 3;
    public static final int STYLEABLE_76_INDEX_4 = 4;
    /**
     * INDEX_6 follows INDEX_4, leaving position 5 without a constant. Positions 6 to 9, which hold
     * 2130903907, 2130904230, 2130904231 and 2130904232, are named.
     */
    public static final int STYLEABLE_76_INDEX_6 = 6;
    public static final int STYLEABLE_76_INDEX_7 = 7;
    public static final int STYLEABLE_76_INDEX_8 = 8;
    public static final int STYLEABLE_76_INDEX_9 = 9;
    /**
     * Holds ten ids, named by constants 0 to 9. Positions 0 to 3 hold the consecutive lower-range
     * ids 16843191 to 16843194, which sit at positions 1 to 4 of STYLEABLE_74.
     */
    public static final int[] STYLEABLE_77 = new int[]{16843191, 16843192, 16843193, 16843194, 2130903578,
            2130903590, 2130903591, 2130903598, 2130903599, 2130903603};
    public static final int STYLEABLE_77_INDEX_0 = 0;
    public static final int STYLEABLE_77_INDEX_1 = 1;
    public static final int STYLEABLE_77_INDEX_2 = 2;
    public static final int STYLEABLE_77_INDEX_3 = 3;
    public static final int STYLEABLE_77_INDEX_4 = 4;
    public static final int STYLEABLE_77_INDEX_5 = 5;
    public static final int STYLEABLE_77_INDEX_6 = 6;
    public static final int STYLEABLE_77_INDEX_7 = 7;
    public static final int STYLEABLE_77_INDEX_8 = 8;
    public static final int STYLEABLE_77_INDEX_9 = 9;
    public static final int[] STYLEABLE_78 = new int[]{16843237, 2130903179, 2130903202, 2130903204, 2130903205,
            2130903206, 2130903207, 2130903922, 2130903944, 2130903952, 2130903999, 2130904008, 2130904009};
    /**
     * Holds eleven ids, with constants for positions 0 to 4 and 6 to 10. Position 5, which holds
     * 2130903174, has no name. STYLEABLE_79_INDEX_10 reads the last entry, 2130904201.
     */
    public static final int[] STYLEABLE_79 = new int[]{16843015, 2130903164, 2130903166, 2130903168, 2130903169,
            2130903174, 2130903194, 2130903209, 2130903426, 2130903432, 2130904201};
    public static final int STYLEABLE_79_INDEX_0 = 0;
    public static final int STYLEABLE_79_INDEX_1 = 1;
    public static final int STYLEABLE_79_INDEX_2 = 2;
    public static final int STYLEABLE_79_INDEX_3 = 3;
    public static final int STYLEABLE_79_INDEX_4 = 4;
    /**
     * The constants resume at 6 after 4, so STYLEABLE_79_INDEX_6 reads 2130903194 and no constant
     * reads position 5.
     */
    public static final int STYLEABLE_79_INDEX_6 = 6;
    public static final int STYLEABLE_79_INDEX_7 = 7;
    public static final int STYLEABLE_79_INDEX_8 = 8;
    public static final int STYLEABLE_79_INDEX_9 = 9;
    public static final int STYLEABLE_79_INDEX_10 = 10;
    public static final int[] STYLEABLE_80 = new int[]{2130904000, 2130904001};
    public static final int[] STYLEABLE_81 = new int[]{2130903381, 2130903383, 2130903384, 2130903386, 2130903613};
    /**
     * Holds the two ids found at positions 5 and 10 of STYLEABLE_79, here at positions 0 and 1. So
     * STYLEABLE_82_INDEX_1 and STYLEABLE_79_INDEX_10 reach the same id through different
     * positions.
     */
    public static final int[] STYLEABLE_82 = new int[]{2130903174, 2130904201};
    public static final int STYLEABLE_82_INDEX_0 = 0;
    public static final int STYLEABLE_82_INDEX_1 = 1;
    /**
     * These two ids recur inside many larger arrays at other positions. For example, 2130903944 is
     * at 0 here but at 8 in STYLEABLE_118, at 20 in STYLEABLE_24 and at 37 in STYLEABLE_29.
     */
    public static final int[] STYLEABLE_83 = new int[]{2130903944, 2130903952};
    public static final int STYLEABLE_83_INDEX_0 = 0;
    public static final int STYLEABLE_83_INDEX_1 = 1;
    public static final int[] STYLEABLE_84 = new int[]{2130904131, 2130904132, 2130904133, 2130904182, 2130904183,
            2130904184};
    /**
     * Shares its last two ids with STYLEABLE_86, so INDEX_1 and INDEX_2 read 16844159 and
     * 2130903690 in both arrays. Only position 0 differs: 16843958 here, against 16842804 there.
     */
    public static final int[] STYLEABLE_85 = new int[]{16843958, 16844159, 2130903690};
    public static final int STYLEABLE_85_INDEX_0 = 0;
    public static final int STYLEABLE_85_INDEX_1 = 1;
    public static final int STYLEABLE_85_INDEX_2 = 2;
    public static final int[] STYLEABLE_86 = new int[]{16842804, 16844159, 2130903690};
    public static final int STYLEABLE_86_INDEX_0 = 0;
    public static final int STYLEABLE_86_INDEX_1 = 1;
    public static final int STYLEABLE_86_INDEX_2 = 2;
    public static final int[] STYLEABLE_87 = new int[]{2130903243, 2130903606};
    public static final int[] STYLEABLE_88 = new int[]{2130903709, 2130903711, 2130903834, 2130904017, 2130904150};
    public static final int[] STYLEABLE_89 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] STYLEABLE_90 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075,
            2130903077, 2130903085, 2130903315, 2130903550, 2130903551, 2130903843, 2130903957, 2130904172};
    public static final int[] STYLEABLE_91 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130903894, 2130904010};
    public static final int[] STYLEABLE_92 = new int[]{2130903779, 2130903780, 2130903781, 2130903782, 2130903783,
            2130903784};
    public static final int[] STYLEABLE_93 = new int[]{2130903087, 2130903088, 2130903391, 2130903824, 2130903826,
            2130903870, 2130903898, 2130903899, 2130903900, 2130904191};
    public static final int[] STYLEABLE_94 = new int[]{2130903845, 2130903848};
    public static final int[] STYLEABLE_95 = new int[]{2130903091, 2130903351, 2130903615, 2130903785, 2130903825,
            2130903961};
    public static final int[] STYLEABLE_96 = new int[]{2130903368, 2130903616};
    public static final int[] STYLEABLE_97 = new int[]{2130904058, 2130904059, 2130904060};
    public static final int[] STYLEABLE_98 = new int[]{16843093, 16843097, 16843173, 2130903712, 2130903944};
    public static final int[] STYLEABLE_99 = new int[]{2130903113, 2130903411, 2130903576, 2130903577, 2130903582,
            2130903583, 2130903587, 2130903588, 2130903589, 2130903601, 2130903602, 2130903603, 2130903611,
            2130903769};
    public static final int[] STYLEABLE_100 = new int[]{2130903524, 2130903585, 2130903771, 2130903854, 2130903860};
    public static final int[] STYLEABLE_101 = new int[]{16842931, 16842964, 16842973, 16843039, 2130903142,
            2130903383, 2130903384, 2130903402, 2130903411, 2130903524, 2130903577, 2130903579, 2130903581,
            2130903582, 2130903583, 2130903584, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593,
            2130903594, 2130903595, 2130903596, 2130903600, 2130903603, 2130903604, 2130903769, 2130903944,
            2130903952, 2130904011, 2130904012, 2130904013, 2130904014, 2130904173};
    public static final int[] STYLEABLE_102 = new int[]{2130903240, 2130904057};
    public static final int[] STYLEABLE_103 = new int[]{2130903096, 2130903388, 2130903389, 2130903390, 2130903689,
            2130903758, 2130903765, 2130903830, 2130903838, 2130903850, 2130903923, 2130903983, 2130903984,
            2130903985, 2130903986, 2130903987, 2130904174, 2130904175, 2130904176};
    public static final int[] STYLEABLE_104 = new int[]{16843126, 16843465, 2130903851};
    public static final int[] STYLEABLE_105 = new int[]{2130903996};
    public static final int[] STYLEABLE_106 = new int[]{16842972, 16843551, 2130903657, 2130903825, 2130904210};
    public static final int[] STYLEABLE_107 = new int[]{2130903744};
    public static final int STYLEABLE_107_INDEX_0 = 0;
    public static final int[] STYLEABLE_108 = new int[]{2130903775, 2130904202};
    public static final int[] STYLEABLE_109 = new int[]{2130903853, 2130903859};
    public static final int[] STYLEABLE_110 = new int[]{16842948, 16842987, 16842993, 2130903462, 2130903463,
            2130903464, 2130903465, 2130903466, 2130903617, 2130903921, 2130903977, 2130903989};
    public static final int[] STYLEABLE_111 = new int[]{2130903571};
    /**
     * The single id 2130903132 is read with STYLEABLE_112_INDEX_0; any other position throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_112 = new int[]{2130903132};
    public static final int STYLEABLE_112_INDEX_0 = 0;
    public static final int[] STYLEABLE_113 = new int[]{16842970, 16843039, 16843296, 16843364, 2130903245,
            2130903306, 2130903369, 2130903520, 2130903552, 2130903614, 2130903901, 2130903902, 2130903932,
            2130903933, 2130904015, 2130904024, 2130904211};
    /**
     * Holds ten ids, named by constants 0 to 9. Because 2130903338 is absent, from position 5
     * onward the position is the id minus 2130903334 rather than minus 2130903333; for example,
     * 2130903343 is at position 9.
     */
    public static final int[] STYLEABLE_114 = new int[]{2130903333, 2130903334, 2130903335, 2130903336, 2130903337,
            2130903339, 2130903340, 2130903341, 2130903342, 2130903343};
    public static final int STYLEABLE_114_INDEX_0 = 0;
    public static final int STYLEABLE_114_INDEX_1 = 1;
    public static final int STYLEABLE_114_INDEX_2 = 2;
    public static final int STYLEABLE_114_INDEX_3 = 3;
    public static final int STYLEABLE_114_INDEX_4 = 4;
    public static final int STYLEABLE_114_INDEX_5 = 5;
    public static final int STYLEABLE_114_INDEX_6 = 6;
    public static final int STYLEABLE_114_INDEX_7 = 7;
    public static final int STYLEABLE_114_INDEX_8 = 8;
    public static final int STYLEABLE_114_INDEX_9 = 9;
    public static final int[] STYLEABLE_115 = new int[]{2130903322, 2130903323, 2130903324, 2130903325, 2130903326,
            2130903327, 2130903328, 2130903944, 2130903952, 2130904008, 2130904009};
    public static final int[] STYLEABLE_116 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487,
            2130903522, 2130903523, 2130903609, 2130903610, 2130904129, 2130904130, 2130904134, 2130904135,
            2130904136, 2130904140, 2130904141, 2130904142, 2130904146, 2130904178, 2130904179, 2130904180,
            2130904185};
    public static final int[] STYLEABLE_117 = new int[]{2130903974, 2130903975, 2130903976};
    /**
     * Holds ten ids, named by constants 0 to 9. STYLEABLE_118_INDEX_8 reads 2130903944 and
     * STYLEABLE_118_INDEX_9 reads 2130903952, the same two ids that STYLEABLE_49, STYLEABLE_74 and
     * STYLEABLE_130 hold without a position constant.
     */
    public static final int[] STYLEABLE_118 = new int[]{16843039, 2130903076, 2130903089, 2130903110, 2130903113,
            2130903114, 2130903411, 2130903759, 2130903944, 2130903952};
    public static final int STYLEABLE_118_INDEX_0 = 0;
    public static final int STYLEABLE_118_INDEX_1 = 1;
    public static final int STYLEABLE_118_INDEX_2 = 2;
    public static final int STYLEABLE_118_INDEX_3 = 3;
    public static final int STYLEABLE_118_INDEX_4 = 4;
    public static final int STYLEABLE_118_INDEX_5 = 5;
    public static final int STYLEABLE_118_INDEX_6 = 6;
    public static final int STYLEABLE_118_INDEX_7 = 7;
    public static final int STYLEABLE_118_INDEX_8 = 8;
    public static final int STYLEABLE_118_INDEX_9 = 9;
    public static final int[] STYLEABLE_119 = new int[]{16842930, 16843126, 16843131, 16843362, 2130903889};
    public static final int[] STYLEABLE_120 = new int[]{16842960, 2130903313};
    /**
     * Holds the same six ids as STYLEABLE_8. Each array has its own literal list, so editing one
     * leaves the other as it was.
     */
    public static final int[] STYLEABLE_121 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532,
            16843533};
    public static final int[] STYLEABLE_122 = new int[]{16843161};
    public static final int[] STYLEABLE_123 = new int[]{2130903370};
    public static final int[] STYLEABLE_124 = new int[]{16843044, 16843045, 16843074, 2130903962, 2130903981,
            2130904025, 2130904026, 2130904028, 2130904137, 2130904138, 2130904139, 2130904177, 2130904187,
            2130904188};
    /**
     * The single id 2130904201 is also the last entry of STYLEABLE_79 and of STYLEABLE_82.
     */
    public static final int[] STYLEABLE_125 = new int[]{2130904201};
    public static final int[] STYLEABLE_126 = new int[]{16842754, 16842994, 16843087};
    /**
     * Holds twenty-six ascending ids, named by constants 0 to 25. The first 22 are consecutive
     * from 2130904029; after that, 2130904051 and 2130904053 are absent, so a position cannot be
     * found by subtracting the first id. For example, 2130904052 - 2130904029 = 23, yet
     * STYLEABLE_127_INDEX_22 reads it at position 22.
     */
    public static final int[] STYLEABLE_127 = new int[]{2130904029, 2130904030, 2130904031, 2130904032, 2130904033,
            2130904034, 2130904035, 2130904036, 2130904037, 2130904038, 2130904039, 2130904040, 2130904041,
            2130904042, 2130904043, 2130904044, 2130904045, 2130904046, 2130904047, 2130904048, 2130904049,
            2130904050, 2130904052, 2130904054, 2130904055, 2130904056};
    public static final int STYLEABLE_127_INDEX_0 = 0;
    public static final int STYLEABLE_127_INDEX_1 = 1;
    public static final int STYLEABLE_127_INDEX_2 = 2;
    public static final int STYLEABLE_127_INDEX_3 = 3;
    public static final int STYLEABLE_127_INDEX_4 = 4;
    public static final int STYLEABLE_127_INDEX_5 = 5;
    public static final int STYLEABLE_127_INDEX_6 = 6;
    public static final int STYLEABLE_127_INDEX_7 = 7;
    public static final int STYLEABLE_127_INDEX_8 = 8;
    public static final int STYLEABLE_127_INDEX_9 = 9;
    public static final int STYLEABLE_127_INDEX_10 = 10;
    public static final int STYLEABLE_127_INDEX_11 = 11;
    public static final int STYLEABLE_127_INDEX_12 = 12;
    public static final int STYLEABLE_127_INDEX_13 = 13;
    public static final int STYLEABLE_127_INDEX_14 = 14;
    public static final int STYLEABLE_127_INDEX_15 = 15;
    public static final int STYLEABLE_127_INDEX_16 = 16;
    public static final int STYLEABLE_127_INDEX_17 = 17;
    public static final int STYLEABLE_127_INDEX_18 = 18;
    public static final int STYLEABLE_127_INDEX_19 = 19;
    public static final int STYLEABLE_127_INDEX_20 = 20;
    public static final int STYLEABLE_127_INDEX_21 = 21;
    public static final int STYLEABLE_127_INDEX_22 = 22;
    public static final int STYLEABLE_127_INDEX_23 = 23;
    public static final int STYLEABLE_127_INDEX_24 = 24;
    public static final int STYLEABLE_127_INDEX_25 = 25;
    /**
     * Holds sixteen ids. Constants name positions 0 to 10, 12 and 14, leaving positions 11, 13 and
     * 15, which hold 16844165, 2130903512 and 2130904116, without a name. STYLEABLE_128_INDEX_10
     * reads 16843692.
     */
    public static final int[] STYLEABLE_128 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903503, 2130903512, 2130904061,
            2130904116};
    public static final int STYLEABLE_128_INDEX_0 = 0;
    public static final int STYLEABLE_128_INDEX_1 = 1;
    public static final int STYLEABLE_128_INDEX_2 = 2;
    public static final int STYLEABLE_128_INDEX_3 = 3;
    public static final int STYLEABLE_128_INDEX_4 = 4;
    public static final int STYLEABLE_128_INDEX_5 = 5;
    public static final int STYLEABLE_128_INDEX_6 = 6;
    public static final int STYLEABLE_128_INDEX_7 = 7;
    public static final int STYLEABLE_128_INDEX_8 = 8;
    public static final int STYLEABLE_128_INDEX_9 = 9;
    public static final int STYLEABLE_128_INDEX_10 = 10;
    /**
     * Past position 10, only every other slot has a constant: INDEX_12 reads 2130903503, the next
     * constant, INDEX_14, reads 2130904061, and nothing names the final position, 15.
     */
    public static final int STYLEABLE_128_INDEX_12 = 12;
    public static final int STYLEABLE_128_INDEX_14 = 14;
    public static final int[] STYLEABLE_129 = new int[]{2130904111};
    public static final int STYLEABLE_129_INDEX_0 = 0;
    /**
     * Holds sixty-seven ids. Constants name positions 0 to 56 and 59 to 66, so positions 57 and
     * 58, which hold 2130903944 and 2130903952, have none. The first seven slots hold the
     * lower-range ids, so STYLEABLE_130_INDEX_7 reads 2130903147, and STYLEABLE_130_INDEX_66 reads
     * the last entry, 2130904023.
     */
    public static final int[] STYLEABLE_130 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095,
            16843098, 2130903147, 2130903148, 2130903149, 2130903150, 2130903151, 2130903152, 2130903153,
            2130903154, 2130903155, 2130903156, 2130903157, 2130903344, 2130903345, 2130903346, 2130903347,
            2130903348, 2130903349, 2130903417, 2130903418, 2130903419, 2130903420, 2130903421, 2130903422,
            2130903427, 2130903428, 2130903429, 2130903430, 2130903431, 2130903433, 2130903434, 2130903437,
            2130903526, 2130903527, 2130903528, 2130903529, 2130903535, 2130903536, 2130903537, 2130903538,
            2130903865, 2130903866, 2130903867, 2130903868, 2130903869, 2130903882, 2130903883, 2130903884,
            2130903891, 2130903892, 2130903893, 2130903944, 2130903952, 2130903991, 2130903992, 2130903993,
            2130903994, 2130903995, 2130904021, 2130904022, 2130904023};
    public static final int STYLEABLE_130_INDEX_0 = 0;
    public static final int STYLEABLE_130_INDEX_1 = 1;
    public static final int STYLEABLE_130_INDEX_2 = 2;
    public static final int STYLEABLE_130_INDEX_3 = 3;
    public static final int STYLEABLE_130_INDEX_4 = 4;
    public static final int STYLEABLE_130_INDEX_5 = 5;
    public static final int STYLEABLE_130_INDEX_6 = 6;
    public static final int STYLEABLE_130_INDEX_7 = 7;
    public static final int STYLEABLE_130_INDEX_8 = 8;
    public static final int STYLEABLE_130_INDEX_9 = 9;
    public static final int STYLEABLE_130_INDEX_10 = 10;
    public static final int STYLEABLE_130_INDEX_11 = 11;
    public static final int STYLEABLE_130_INDEX_12 = 12;
    public static final int STYLEABLE_130_INDEX_13 = 13;
    public static final int STYLEABLE_130_INDEX_14 = 14;
    public static final int STYLEABLE_130_INDEX_15 = 15;
    public static final int STYLEABLE_130_INDEX_16 = 16;
    public static final int STYLEABLE_130_INDEX_17 = 17;
    public static final int STYLEABLE_130_INDEX_18 = 18;
    public static final int STYLEABLE_130_INDEX_19 = 19;
    public static final int STYLEABLE_130_INDEX_20 = 20;
    public static final int STYLEABLE_130_INDEX_21 = 21;
    public static final int STYLEABLE_130_INDEX_22 = 22;
    public static final int STYLEABLE_130_INDEX_23 = 23;
    public static final int STYLEABLE_130_INDEX_24 = 24;
    public static final int STYLEABLE_130_INDEX_25 = 25;
    public static final int STYLEABLE_130_INDEX_26 = 26;
    public static final int STYLEABLE_130_INDEX_27 = 27;
    public static final int STYLEABLE_130_INDEX_28 = 28;
    public static final int STYLEABLE_130_INDEX_29 = 29;
    public static final int STYLEABLE_130_INDEX_30 = 30;
    public static final int STYLEABLE_130_INDEX_31 = 31;
    public static final int STYLEABLE_130_INDEX_32 = 32;
    public static final int STYLEABLE_130_INDEX_33 = 33;
    public static final int STYLEABLE_130_INDEX_34 = 34;
    public static final int STYLEABLE_130_INDEX_35 = 35;
    public static final int STYLEABLE_130_INDEX_36 = 36;
    public static final int STYLEABLE_130_INDEX_37 = 37;
    public static final int STYLEABLE_130_INDEX_38 = 38;
    public static final int STYLEABLE_130_INDEX_39 = 39;
    public static final int STYLEABLE_130_INDEX_40 = 40;
    public static final int STYLEABLE_130_INDEX_41 = 41;
    public static final int STYLEABLE_130_INDEX_42 = 42;
    public static final int STYLEABLE_130_INDEX_43 = 43;
    public static final int STYLEABLE_130_INDEX_44 = 44;
    public static final int STYLEABLE_130_INDEX_45 = 45;
    public static final int STYLEABLE_130_INDEX_46 = 46;
    public static final int STYLEABLE_130_INDEX_47 = 47;
    public static final int STYLEABLE_130_INDEX_48 = 48;
    public static final int STYLEABLE_130_INDEX_49 = 49;
    public static final int STYLEABLE_130_INDEX_50 = 50;
    public static final int STYLEABLE_130_INDEX_51 = 51;
    public static final int STYLEABLE_130_INDEX_52 = 52;
    public static final int STYLEABLE_130_INDEX_53 = 53;
    public static final int STYLEABLE_130_INDEX_54 = 54;
    public static final int STYLEABLE_130_INDEX_55 = 55;
    public static final int STYLEABLE_130_INDEX_56 = 56;
    /**
     * After INDEX_56, which reads 2130903893, the constants resume at 59, which reads 2130903991.
     * Each value is still the slot it reads.
     */
    public static final int STYLEABLE_130_INDEX_59 = 59;
    public static final int STYLEABLE_130_INDEX_60 = 60;
    public static final int STYLEABLE_130_INDEX_61 = 61;
    public static final int STYLEABLE_130_INDEX_62 = 62;
    public static final int STYLEABLE_130_INDEX_63 = 63;
    public static final int STYLEABLE_130_INDEX_64 = 64;
    public static final int STYLEABLE_130_INDEX_65 = 65;
    public static final int STYLEABLE_130_INDEX_66 = 66;
    /**
     * Holds three ids, named by constants 0 to 2. 16842804 at position 0 also opens STYLEABLE_17,
     * STYLEABLE_18, STYLEABLE_29 and STYLEABLE_133.
     */
    public static final int[] STYLEABLE_131 = new int[]{16842804, 2130903423, 2130903424};
    public static final int STYLEABLE_131_INDEX_0 = 0;
    public static final int STYLEABLE_131_INDEX_1 = 1;
    public static final int STYLEABLE_131_INDEX_2 = 2;
    /**
     * Holds thirty ids, with no constants. The run 2130903316 to 2130903321 sits at positions 5 to
     * 10 here, but at positions 3 to 8 of STYLEABLE_1.
     */
    public static final int[] STYLEABLE_132 = new int[]{16842927, 16843072, 2130903165, 2130903253, 2130903254,
            2130903316, 2130903317, 2130903318, 2130903319, 2130903320, 2130903321, 2130903708, 2130903710,
            2130903760, 2130903769, 2130903832, 2130903833, 2130903889, 2130904016, 2130904018, 2130904019,
            2130904149, 2130904153, 2130904154, 2130904155, 2130904156, 2130904157, 2130904158, 2130904160,
            2130904161};
    public static final int[] STYLEABLE_133 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072,
            16843087, 2130903113};
    public static final int[] STYLEABLE_134 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130904189};
    public static final int[] STYLEABLE_135 = new int[]{16842960, 2130903103, 2130903309, 2130903310, 2130903406,
            2130903616, 2130903822, 2130903870, 2130903990, 2130904190, 2130904192};
    public static final int[] STYLEABLE_136 = new int[]{2130903313, 2130903916, 2130903917, 2130903918, 2130903919};
    public static final int[] STYLEABLE_137 = new int[]{16842752, 16842970, 2130903855, 2130903858, 2130904127};
    /**
     * Its two higher ids, 2130903113 and 2130903114, also sit at positions 1 and 2 of
     * STYLEABLE_49. In both arrays a single lower-range id precedes them: 16842964 here, 16842766
     * there.
     */
    public static final int[] STYLEABLE_138 = new int[]{16842964, 2130903113, 2130903114};
    /**
     * The single id 16842948 also opens STYLEABLE_38, STYLEABLE_39, STYLEABLE_41, STYLEABLE_66 and
     * STYLEABLE_110.
     */
    public static final int[] STYLEABLE_139 = new int[]{16842948};
    /**
     * Holds three lower-range ids and is the last array in the class. No position constants are
     * declared for any array after STYLEABLE_131.
     */
    public static final int[] STYLEABLE_140 = new int[]{16842960, 16842994, 16842995};
}
