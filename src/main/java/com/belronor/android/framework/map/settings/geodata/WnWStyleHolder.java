/*
 * Builds, once when the class is first initialised, a fixed lookup table that maps each
 * WarningTypeSelector, made from two strings, to the PolygonOverlayStyle used for it, plus a
 * separate defaultStyle. Both are public static final fields filled by the static block, so
 * callers read them directly and never need an instance. The JVM finishes running the static block
 * before any outside code can read the fields through WnWStyleHolder, so readers never see a
 * half-filled map. HashMap.get returns null for a key that was never put, and nothing here links
 * the map to defaultStyle, so any fallback to it happens in the caller.
 */
package com.belronor.android.framework.map.settings.geodata;

import java.util.HashMap;

/**
 * Holds only static state. With no constructor declared, Java supplies a public no-argument one,
 * but an instance adds nothing because every member is static.
 */
public class WnWStyleHolder {

    /**
     * Keyed by selector objects rather than strings, so a lookup with a newly built
     * WarningTypeSelector finds an entry only if that class defines equals and hashCode over its
     * two strings. final fixes the reference, not the contents, so a put or remove made elsewhere
     * changes what every reader of this map sees.
     */
    public static final HashMap<WarningTypeSelector, PolygonOverlayStyle> styles;
    /**
     * Passes true for both flags and a non-zero fourth argument, which matches the shape of the
     * "A" and "Y" rows in the table rather than most "W" rows.
     */
    public static final PolygonOverlayStyle defaultStyle;

    static {
        // Both fields are blank finals, so each must be assigned exactly once inside this block.
        // styles must be created before the first put below, or those calls would throw a
        // NullPointerException.
        styles = new HashMap<WarningTypeSelector, PolygonOverlayStyle>();
        // Nothing in the table refers to this value, so its place in the block matters only in
        // that it must be assigned before the block ends.
        defaultStyle = new PolygonOverlayStyle(true, true, 0x7fc0c0c0, 0xffffffff, 2);

        // AF
        styles.put(new WarningTypeSelector("W", "AF"), new PolygonOverlayStyle(true, false, 0x7fa9a9a9, 0x00000000, 2));
        // In every row of this block the first boolean is true and the last argument is 2; only
        // the second boolean and the two int arguments change. Every row whose second boolean is
        // false passes 0x00000000 as the fourth argument. Rows with true usually repeat the third
        // argument's low 24 bits under a 0xff top byte, as in 0x66696969 with 0xff696969 here.
        styles.put(new WarningTypeSelector("Y", "AF"), new PolygonOverlayStyle(true, true, 0x66696969, 0xff696969, 2));
        // AQA
        styles.put(new WarningTypeSelector("W", "AQA"), new PolygonOverlayStyle(true, false, 0x7f808080, 0x00000000, 2));
        // ARCF
        styles.put(new WarningTypeSelector("A", "ARCF"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xffa160ff, 2));
        // The "A" row pairs 0x33c0c0c0 with 0xffa160ff, and the "W" row reuses a160ff under a 0x7f
        // top byte. FDRZ, FFRZ, FR, LSWI, RNFL, SN, SNSQ, SSRG, SVWI, WI, WRWI and ZR repeat that
        // shape. ARCF's "W" row differs from theirs: it keeps the second flag true and passes
        // 0xffffffff as the fourth argument.
        styles.put(new WarningTypeSelector("W", "ARCF"), new PolygonOverlayStyle(true, true, 0x7fa160ff, 0xffffffff, 2));
        // AS
        styles.put(new WarningTypeSelector("Y", "AS"), new PolygonOverlayStyle(true, true, 0x66808080, 0xff808080, 2));
        // AVAL
        styles.put(new WarningTypeSelector("A", "AVAL"), new PolygonOverlayStyle(true, true, 0x33ffbed2, 0xffffbed2, 2));
        // Both AVAL rows keep the low 24 bits ffbed2. They differ only in the third argument's top
        // byte (0x33 against 0x7f) and in the second flag. BZ, EH, FF, FW, FZ, HW and WS pair
        // their "A" and "W" rows the same way.
        styles.put(new WarningTypeSelector("W", "AVAL"), new PolygonOverlayStyle(true, false, 0x7fffbed2, 0x00000000, 2));
        // AWW
        styles.put(new WarningTypeSelector("W", "AWW"), new PolygonOverlayStyle(true, false, 0x7fc0c0c0, 0x00000000, 2));
        // BS
        styles.put(new WarningTypeSelector("A", "BS"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xffd6efff, 2));
        styles.put(new WarningTypeSelector("W", "BS"), new PolygonOverlayStyle(true, false, 0x7fd6efff, 0x00000000, 2));
        // HashMap.put replaces the value whenever the key equals one already present. So the "A",
        // "W" and "Y" rows for BS stay three separate entries only if WarningTypeSelector tells
        // keys apart by their first string.
        styles.put(new WarningTypeSelector("Y", "BS"), new PolygonOverlayStyle(true, true, 0x33ffffff, 0xffffffff, 2));
        // BW
        styles.put(new WarningTypeSelector("Y", "BW"), new PolygonOverlayStyle(true, true, 0x33d8bfd8, 0xffd8bfd8, 2));
        // BZ
        styles.put(new WarningTypeSelector("A", "BZ"), new PolygonOverlayStyle(true, true, 0x33ffffff, 0xffffffff, 2));
        styles.put(new WarningTypeSelector("W", "BZ"), new PolygonOverlayStyle(true, false, 0x7fffffff, 0x00000000, 2));
        // CAE
        styles.put(new WarningTypeSelector("W", "CAE"), new PolygonOverlayStyle(true, false, 0x7fdea823, 0x00000000, 2));
        // CF
        styles.put(new WarningTypeSelector("A", "CF"), new PolygonOverlayStyle(true, true, 0x665c9280, 0xff5c9280, 2));
        styles.put(new WarningTypeSelector("W", "CF"), new PolygonOverlayStyle(true, false, 0x7f064108, 0x00000000, 2));
        // The CF rows carry exactly the same arguments as the LS rows further down, with third
        // arguments 0x665c9280, 0x7f064108 and 0x662e5f41. Each put still builds its own
        // PolygonOverlayStyle, so changing one group's numbers leaves the other group as it is.
        styles.put(new WarningTypeSelector("Y", "CF"), new PolygonOverlayStyle(true, true, 0x662e5f41, 0xff2e5f41, 2));
        // CONV
        styles.put(new WarningTypeSelector("H", "CONV"), new PolygonOverlayStyle(true, false, 0x7fff8900, 0x00000000, 2));
        styles.put(new WarningTypeSelector("L", "CONV"), new PolygonOverlayStyle(true, false, 0x7fff8900, 0x00000000, 2));
        styles.put(new WarningTypeSelector("M", "CONV"), new PolygonOverlayStyle(true, false, 0xb2ff8900, 0x00000000, 2));
        styles.put(new WarningTypeSelector("V", "CONV"), new PolygonOverlayStyle(true, false, 0x4cff8900, 0x00000000, 2));
        // DS
        styles.put(new WarningTypeSelector("W", "DS"), new PolygonOverlayStyle(true, false, 0x7fff7337, 0x00000000, 2));
        // DU
        styles.put(new WarningTypeSelector("Y", "DU"), new PolygonOverlayStyle(true, true, 0x33bdb76b, 0xffbdb76b, 2));
        // EC
        styles.put(new WarningTypeSelector("A", "EC"), new PolygonOverlayStyle(true, true, 0x666f809b, 0xff6f809b, 2));
        styles.put(new WarningTypeSelector("W", "EC"), new PolygonOverlayStyle(true, false, 0x7fb6bed1, 0x00000000, 2));
        // EH
        styles.put(new WarningTypeSelector("A", "EH"), new PolygonOverlayStyle(true, true, 0x33ffaf68, 0xffffaf68, 2));
        styles.put(new WarningTypeSelector("W", "EH"), new PolygonOverlayStyle(true, false, 0x7fffaf68, 0x00000000, 2));
        // EQW
        styles.put(new WarningTypeSelector("W", "EQW"), new PolygonOverlayStyle(true, false, 0x7f8b4513, 0x00000000, 2));
        // EVI
        styles.put(new WarningTypeSelector("W", "EVI"), new PolygonOverlayStyle(true, false, 0x7f7fff00, 0x00000000, 2));
        // EW
        styles.put(new WarningTypeSelector("W", "EW"), new PolygonOverlayStyle(true, false, 0x7fff0a0a, 0x00000000, 2));
        // FA
        styles.put(new WarningTypeSelector("A", "FA"), new PolygonOverlayStyle(true, true, 0x3300c800, 0xff00c800, 2));
        styles.put(new WarningTypeSelector("W", "FA"), new PolygonOverlayStyle(true, false, 0x7f00c800, 0x00000000, 2));
        // The "Y" row repeats the "A" row's arguments exactly. The "A" and "Y" rows of LE, PUBS
        // and WC do the same, so each of those pairs gets equal argument values while remaining
        // two separate map entries.
        styles.put(new WarningTypeSelector("Y", "FA"), new PolygonOverlayStyle(true, true, 0x3300c800, 0xff00c800, 2));
        // FDRZ
        styles.put(new WarningTypeSelector("A", "FDRZ"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xff03c1c8, 2));
        styles.put(new WarningTypeSelector("W", "FDRZ"), new PolygonOverlayStyle(true, false, 0x7f03c1c8, 0x00000000, 2));
        // FF
        styles.put(new WarningTypeSelector("A", "FF"), new PolygonOverlayStyle(true, true, 0x33006400, 0xff006400, 2));
        styles.put(new WarningTypeSelector("W", "FF"), new PolygonOverlayStyle(true, false, 0x7f006400, 0x00000000, 2));
        // FFRZ
        styles.put(new WarningTypeSelector("A", "FFRZ"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xff7d7fff, 2));
        styles.put(new WarningTypeSelector("W", "FFRZ"), new PolygonOverlayStyle(true, false, 0x7f7d7fff, 0x00000000, 2));
        // FG
        styles.put(new WarningTypeSelector("Y", "FG"), new PolygonOverlayStyle(true, true, 0x33ff7337, 0xffff7337, 2));
        // FL
        styles.put(new WarningTypeSelector("A", "FL"), new PolygonOverlayStyle(true, true, 0x33006400, 0xff006400, 2));
        styles.put(new WarningTypeSelector("W", "FL"), new PolygonOverlayStyle(true, false, 0x7f00c800, 0x00000000, 2));
        // The FL rows use three different sets of low bits: 006400 for "A", 00c800 for "W" as in
        // FA, and 003100 for "Y". No single base value for the group can be changed to update all
        // of them.
        styles.put(new WarningTypeSelector("Y", "FL"), new PolygonOverlayStyle(true, true, 0x66003100, 0xff003100, 2));
        // FR
        styles.put(new WarningTypeSelector("A", "FR"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xff68c8ff, 2));
        styles.put(new WarningTypeSelector("W", "FR"), new PolygonOverlayStyle(true, false, 0x7f68c8ff, 0x00000000, 2));
        styles.put(new WarningTypeSelector("Y", "FR"), new PolygonOverlayStyle(true, true, 0x3307ff22, 0xff07ff22, 2));
        // FRW
        styles.put(new WarningTypeSelector("W", "FRW"), new PolygonOverlayStyle(true, false, 0x7fce6f57, 0x00000000, 2));
        // FW
        styles.put(new WarningTypeSelector("A", "FW"), new PolygonOverlayStyle(true, true, 0x33fb4729, 0xfffb4729, 2));
        styles.put(new WarningTypeSelector("W", "FW"), new PolygonOverlayStyle(true, false, 0x7ffb4729, 0x00000000, 2));
        // FZ
        styles.put(new WarningTypeSelector("A", "FZ"), new PolygonOverlayStyle(true, true, 0x3307ff22, 0xff07ff22, 2));
        styles.put(new WarningTypeSelector("W", "FZ"), new PolygonOverlayStyle(true, false, 0x7f07ff22, 0x00000000, 2));
        // GL
        styles.put(new WarningTypeSelector("A", "GL"), new PolygonOverlayStyle(true, true, 0x33ffc0cb, 0xffffc0cb, 2));
        styles.put(new WarningTypeSelector("W", "GL"), new PolygonOverlayStyle(true, false, 0x7fdda0dd, 0x00000000, 2));
        // HAIL
        styles.put(new WarningTypeSelector("H", "HAIL"), new PolygonOverlayStyle(true, false, 0x7f49b6ff, 0x00000000, 2));
        styles.put(new WarningTypeSelector("L", "HAIL"), new PolygonOverlayStyle(true, false, 0x7f49b6ff, 0x00000000, 2));
        styles.put(new WarningTypeSelector("M", "HAIL"), new PolygonOverlayStyle(true, false, 0xb249b6ff, 0x00000000, 2));
        styles.put(new WarningTypeSelector("V", "HAIL"), new PolygonOverlayStyle(true, false, 0x4c49b6ff, 0x00000000, 2));
        // HF
        styles.put(new WarningTypeSelector("A", "HF"), new PolygonOverlayStyle(true, true, 0x339931cc, 0xff9931cc, 2));
        // Here the "W" row does not reuse the "A" row's low bits (9931cc against cd5c5c), so
        // editing one row leaves the other untouched. EC, GL, TY and UP pair their rows in the
        // same way.
        styles.put(new WarningTypeSelector("W", "HF"), new PolygonOverlayStyle(true, false, 0x7fcd5c5c, 0x00000000, 2));
        // HI
        styles.put(new WarningTypeSelector("A", "HI"), new PolygonOverlayStyle(true, true, 0x33ff00ff, 0xffff00ff, 2));
        // Most "W" rows use a 0x7f top byte in the third argument, but W HI, W HU and W TI use
        // 0xff. W HU's third argument, 0xffb2ffbb, equals the fourth argument of the A HU row.
        styles.put(new WarningTypeSelector("W", "HI"), new PolygonOverlayStyle(true, false, 0xffdc143c, 0x00000000, 2));
        // HMW
        styles.put(new WarningTypeSelector("W", "HMW"), new PolygonOverlayStyle(true, false, 0x7f4b0082, 0x00000000, 2));
        // HS
        styles.put(new WarningTypeSelector("W", "HS"), new PolygonOverlayStyle(true, false, 0x7fffffff, 0x00000000, 2));
        // HT
        styles.put(new WarningTypeSelector("Y", "HT"), new PolygonOverlayStyle(true, true, 0x33ffaf68, 0xffffaf68, 2));
        // HTHM
        styles.put(new WarningTypeSelector("A", "HTHM"), new PolygonOverlayStyle(true, true, 0x66c0c0c0, 0xffff6f29, 2));
        styles.put(new WarningTypeSelector("W", "HTHM"), new PolygonOverlayStyle(true, false, 0x7fff6f29, 0x00000000, 2));
        // HU
        styles.put(new WarningTypeSelector("A", "HU"), new PolygonOverlayStyle(true, true, 0x33b2ffbb, 0xffb2ffbb, 2));
        styles.put(new WarningTypeSelector("W", "HU"), new PolygonOverlayStyle(true, false, 0xffb2ffbb, 0x00000000, 2));
        // HW
        styles.put(new WarningTypeSelector("A", "HW"), new PolygonOverlayStyle(true, true, 0x330000af, 0xff0000af, 2));
        styles.put(new WarningTypeSelector("W", "HW"), new PolygonOverlayStyle(true, false, 0x7f0000af, 0x00000000, 2));
        // HY
        styles.put(new WarningTypeSelector("W", "HY"), new PolygonOverlayStyle(true, false, 0x7f90ee90, 0x00000000, 2));
        styles.put(new WarningTypeSelector("Y", "HY"), new PolygonOverlayStyle(true, true, 0x3300ff7f, 0xff00ff7f, 2));
        // HZ
        styles.put(new WarningTypeSelector("A", "HZ"), new PolygonOverlayStyle(true, true, 0x33005aff, 0xff4169e1, 2));
        styles.put(new WarningTypeSelector("W", "HZ"), new PolygonOverlayStyle(true, false, 0x7f005aff, 0x00000000, 2));
        // IP
        styles.put(new WarningTypeSelector("W", "IP"), new PolygonOverlayStyle(true, false, 0x7f98b8d4, 0x00000000, 2));
        styles.put(new WarningTypeSelector("Y", "IP"), new PolygonOverlayStyle(true, true, 0x3398b8d4, 0xff98b8d4, 2));
        // IS
        styles.put(new WarningTypeSelector("W", "IS"), new PolygonOverlayStyle(true, false, 0x7fff79da, 0x00000000, 2));
        // LB
        styles.put(new WarningTypeSelector("Y", "LB"), new PolygonOverlayStyle(true, true, 0x33ffffff, 0xffffffff, 2));
        // LE
        styles.put(new WarningTypeSelector("A", "LE"), new PolygonOverlayStyle(true, true, 0x33ffffff, 0xffffffff, 2));
        styles.put(new WarningTypeSelector("W", "LE"), new PolygonOverlayStyle(true, false, 0x7fffffff, 0x00000000, 2));
        styles.put(new WarningTypeSelector("Y", "LE"), new PolygonOverlayStyle(true, true, 0x33ffffff, 0xffffffff, 2));
        // LEW
        styles.put(new WarningTypeSelector("W", "LEW"), new PolygonOverlayStyle(true, false, 0x7fc0c0c0, 0x00000000, 2));
        // LO
        styles.put(new WarningTypeSelector("Y", "LO"), new PolygonOverlayStyle(true, true, 0x33a52a2a, 0xffa52a2a, 2));
        // LS
        styles.put(new WarningTypeSelector("A", "LS"), new PolygonOverlayStyle(true, true, 0x665c9280, 0xff5c9280, 2));
        styles.put(new WarningTypeSelector("W", "LS"), new PolygonOverlayStyle(true, false, 0x7f064108, 0x00000000, 2));
        styles.put(new WarningTypeSelector("Y", "LS"), new PolygonOverlayStyle(true, true, 0x662e5f41, 0xff2e5f41, 2));
        // LSWI
        styles.put(new WarningTypeSelector("A", "LSWI"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xffff59a2, 2));
        styles.put(new WarningTypeSelector("W", "LSWI"), new PolygonOverlayStyle(true, false, 0x7fff59a2, 0x00000000, 2));
        // LW
        styles.put(new WarningTypeSelector("Y", "LW"), new PolygonOverlayStyle(true, true, 0x33d9905f, 0xffd9905f, 2));
        // MA
        styles.put(new WarningTypeSelector("W", "MA"), new PolygonOverlayStyle(true, false, 0x7fffefd5, 0x00000000, 2));
        // MF
        styles.put(new WarningTypeSelector("Y", "MF"), new PolygonOverlayStyle(true, true, 0x33ff7337, 0xffff7337, 2));
        // NUW
        styles.put(new WarningTypeSelector("W", "NUW"), new PolygonOverlayStyle(true, false, 0x7f4b0082, 0x00000000, 2));
        // PUBS
        styles.put(new WarningTypeSelector("A", "PUBS"), new PolygonOverlayStyle(true, true, 0x33ffb6c1, 0xffffb6c1, 2));
        // One of the few "W" rows with the second flag true. Like ARCF's "W" row, it therefore
        // passes a non-zero fourth argument, here the same 0xffffb6c1 as its "A" and "Y" siblings.
        styles.put(new WarningTypeSelector("W", "PUBS"), new PolygonOverlayStyle(true, true, 0x7fffb6c1, 0xffffb6c1, 2));
        styles.put(new WarningTypeSelector("Y", "PUBS"), new PolygonOverlayStyle(true, true, 0x33ffb6c1, 0xffffb6c1, 2));
        // RB
        styles.put(new WarningTypeSelector("Y", "RB"), new PolygonOverlayStyle(true, true, 0x66ffb70b, 0xffd89a04, 2));
        // RHW
        styles.put(new WarningTypeSelector("W", "RHW"), new PolygonOverlayStyle(true, false, 0x7f4b0082, 0x00000000, 2));
        // RNFL
        styles.put(new WarningTypeSelector("A", "RNFL"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xff00dc4c, 2));
        styles.put(new WarningTypeSelector("W", "RNFL"), new PolygonOverlayStyle(true, false, 0x7f00dc4c, 0x00000000, 2));
        // SB
        styles.put(new WarningTypeSelector("Y", "SB"), new PolygonOverlayStyle(true, true, 0x33ffffff, 0xffffffff, 2));
        // SC
        styles.put(new WarningTypeSelector("Advisory", "SC"), new PolygonOverlayStyle(true, true, 0x99ffb70b, 0xffd89a04, 2));
        // SC mixes the full-word first strings "Advisory", "Warning" and "Watch" with the
        // single-letter "Y". No row is put for ("W", "SC") or ("A", "SC"). The three full-word
        // rows share 0x99ffb70b and 0xffd89a04, the same values as A SE; the "Y" rows of RB, SC,
        // SI and SW use 0x66ffb70b instead.
        styles.put(new WarningTypeSelector("Warning", "SC"), new PolygonOverlayStyle(true, true, 0x99ffb70b, 0xffd89a04, 2));
        styles.put(new WarningTypeSelector("Watch", "SC"), new PolygonOverlayStyle(true, true, 0x99ffb70b, 0xffd89a04, 2));
        styles.put(new WarningTypeSelector("Y", "SC"), new PolygonOverlayStyle(true, true, 0x66ffb70b, 0xffd89a04, 2));
        // SE
        styles.put(new WarningTypeSelector("A", "SE"), new PolygonOverlayStyle(true, true, 0x99ffb70b, 0xffd89a04, 2));
        // Takes SE's "A" third argument 0x99ffb70b unchanged instead of a 0x7f top byte. The
        // second flag is false and the fourth argument is zero.
        styles.put(new WarningTypeSelector("W", "SE"), new PolygonOverlayStyle(true, false, 0x99ffb70b, 0x00000000, 2));
        // SI
        styles.put(new WarningTypeSelector("Y", "SI"), new PolygonOverlayStyle(true, true, 0x66ffb70b, 0xffd89a04, 2));
        // SLWX
        styles.put(new WarningTypeSelector("A", "SLWX"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xffc0c0c0, 2));
        // SM
        styles.put(new WarningTypeSelector("Y", "SM"), new PolygonOverlayStyle(true, true, 0x665a4f49, 0xff5a4f49, 2));
        // SN
        styles.put(new WarningTypeSelector("A", "SN"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xffffffff, 2));
        styles.put(new WarningTypeSelector("W", "SN"), new PolygonOverlayStyle(true, false, 0x7fffffff, 0x00000000, 2));
        styles.put(new WarningTypeSelector("Y", "SN"), new PolygonOverlayStyle(true, true, 0x33ffffff, 0xffffffff, 2));
        // SNSQ
        styles.put(new WarningTypeSelector("A", "SNSQ"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xffede3ff, 2));
        styles.put(new WarningTypeSelector("W", "SNSQ"), new PolygonOverlayStyle(true, false, 0x7fede3ff, 0x00000000, 2));
        // SPW
        styles.put(new WarningTypeSelector("W", "SPW"), new PolygonOverlayStyle(true, false, 0x7ffa8072, 0x00000000, 2));
        // SPWX
        styles.put(new WarningTypeSelector("Y", "SPWX"), new PolygonOverlayStyle(true, true, 0x33ffe4b5, 0xffffe4b5, 2));
        // SR
        styles.put(new WarningTypeSelector("A", "SR"), new PolygonOverlayStyle(true, true, 0x7fee82ee, 0xffee82ee, 2));
        // Most "A" rows put 0x33 or 0x66 in the third argument's top byte, but the "A" rows of SR,
        // TR, TS and TY use 0x7f, and TO's "A" row uses 0x19.
        styles.put(new WarningTypeSelector("W", "SR"), new PolygonOverlayStyle(true, false, 0x7f9400d3, 0x00000000, 2));
        // SSRG
        styles.put(new WarningTypeSelector("A", "SSRG"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xff59b9ad, 2));
        styles.put(new WarningTypeSelector("W", "SSRG"), new PolygonOverlayStyle(true, false, 0x7f59b9ad, 0x00000000, 2));
        // SU
        styles.put(new WarningTypeSelector("W", "SU"), new PolygonOverlayStyle(true, false, 0x7f228b22, 0x00000000, 2));
        styles.put(new WarningTypeSelector("Y", "SU"), new PolygonOverlayStyle(true, true, 0x33ff7f50, 0xffff7f50, 2));
        // SV
        styles.put(new WarningTypeSelector("A", "SV"), new PolygonOverlayStyle(true, true, 0x33ffff00, 0xffffff00, 2));
        styles.put(new WarningTypeSelector("H", "SV"), new PolygonOverlayStyle(true, false, 0x7fffff00, 0x00000000, 2));
        styles.put(new WarningTypeSelector("L", "SV"), new PolygonOverlayStyle(true, false, 0x7fffff00, 0x00000000, 2));
        styles.put(new WarningTypeSelector("M", "SV"), new PolygonOverlayStyle(true, false, 0xb2ffff00, 0x00000000, 2));
        styles.put(new WarningTypeSelector("V", "SV"), new PolygonOverlayStyle(true, false, 0x4cffff00, 0x00000000, 2));
        styles.put(new WarningTypeSelector("W", "SV"), new PolygonOverlayStyle(true, false, 0x7fffff00, 0x00000000, 2));
        // The full-word "Warning" and "Watch" rows sit alongside the single-letter "W" row for SV
        // as separate keys. They use 0xe5ff00ff and 0xffffffff with the second flag true, against
        // the "W" row's 0x7fffff00 with the flag false. So the string a caller builds the selector
        // with decides which of these styles comes back.
        styles.put(new WarningTypeSelector("Warning", "SV"), new PolygonOverlayStyle(true, true, 0xe5ff00ff, 0xffffffff, 2));
        styles.put(new WarningTypeSelector("Watch", "SV"), new PolygonOverlayStyle(true, true, 0xe5ff00ff, 0xffffffff, 2));
        // SVWI
        styles.put(new WarningTypeSelector("A", "SVWI"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xffffafb0, 2));
        styles.put(new WarningTypeSelector("W", "SVWI"), new PolygonOverlayStyle(true, false, 0x7fffafb0, 0x00000000, 2));
        // SVWX
        styles.put(new WarningTypeSelector("Y", "SVWX"), new PolygonOverlayStyle(true, true, 0x3300ffff, 0xff00ffff, 2));
        // SW
        styles.put(new WarningTypeSelector("Y", "SW"), new PolygonOverlayStyle(true, true, 0x66ffb70b, 0xffd89a04, 2));
        // TI
        styles.put(new WarningTypeSelector("A", "TI"), new PolygonOverlayStyle(true, true, 0x33ef8080, 0xffef8080, 2));
        styles.put(new WarningTypeSelector("W", "TI"), new PolygonOverlayStyle(true, false, 0xffb22222, 0x00000000, 2));
        // TO
        styles.put(new WarningTypeSelector("A", "TO"), new PolygonOverlayStyle(true, true, 0x19ff0000, 0xffff0000, 2));
        // Unlike CONV, HAIL and SV, TO's H, L, M and V rows change the low bits as well as the top
        // byte (0x7fff0000, 0xb2990000, 0x7fb20000, 0x7f990000). No one base value produces all
        // four.
        styles.put(new WarningTypeSelector("H", "TO"), new PolygonOverlayStyle(true, false, 0x7fff0000, 0x00000000, 2));
        styles.put(new WarningTypeSelector("L", "TO"), new PolygonOverlayStyle(true, false, 0xb2990000, 0x00000000, 2));
        styles.put(new WarningTypeSelector("M", "TO"), new PolygonOverlayStyle(true, false, 0x7fb20000, 0x00000000, 2));
        styles.put(new WarningTypeSelector("V", "TO"), new PolygonOverlayStyle(true, false, 0x7f990000, 0x00000000, 2));
        styles.put(new WarningTypeSelector("W", "TO"), new PolygonOverlayStyle(true, false, 0x4cff0000, 0x00000000, 2));
        // This key's second string is "TOE", not "TO", so it is an entry of its own despite its
        // place in the TO group. It takes the same arguments as W AWW and W LEW.
        styles.put(new WarningTypeSelector("W", "TOE"), new PolygonOverlayStyle(true, false, 0x7fc0c0c0, 0x00000000, 2));
        // TR
        styles.put(new WarningTypeSelector("A", "TR"), new PolygonOverlayStyle(true, true, 0x7fef8080, 0xffef8080, 2));
        styles.put(new WarningTypeSelector("W", "TR"), new PolygonOverlayStyle(true, false, 0x7fb22222, 0x00000000, 2));
        // TS
        styles.put(new WarningTypeSelector("A", "TS"), new PolygonOverlayStyle(true, true, 0x7fab0579, 0xffab0579, 2));
        styles.put(new WarningTypeSelector("W", "TS"), new PolygonOverlayStyle(true, false, 0x7fa01e64, 0x00000000, 2));
        styles.put(new WarningTypeSelector("Y", "TS"), new PolygonOverlayStyle(true, true, 0x33c1318a, 0xffc1318a, 2));
        // TSTM
        styles.put(new WarningTypeSelector("V", "TSTM"), new PolygonOverlayStyle(true, false, 0x99ff1461, 0x00000000, 2));
        // TY
        styles.put(new WarningTypeSelector("A", "TY"), new PolygonOverlayStyle(true, true, 0x7fff00ff, 0xffff00ff, 2));
        styles.put(new WarningTypeSelector("W", "TY"), new PolygonOverlayStyle(true, false, 0x7fdc143c, 0x00000000, 2));
        // UP
        styles.put(new WarningTypeSelector("A", "UP"), new PolygonOverlayStyle(true, true, 0x66bc8f8f, 0xffbc8f8f, 2));
        styles.put(new WarningTypeSelector("W", "UP"), new PolygonOverlayStyle(true, false, 0x7f00bfff, 0x00000000, 2));
        styles.put(new WarningTypeSelector("Y", "UP"), new PolygonOverlayStyle(true, true, 0x3300bfff, 0xff00bfff, 2));
        // VOW
        styles.put(new WarningTypeSelector("W", "VOW"), new PolygonOverlayStyle(true, false, 0x7f314f4f, 0x00000000, 2));
        // WC
        styles.put(new WarningTypeSelector("A", "WC"), new PolygonOverlayStyle(true, true, 0x33ff79da, 0xffff79da, 2));
        styles.put(new WarningTypeSelector("W", "WC"), new PolygonOverlayStyle(true, false, 0x7fff79da, 0x00000000, 2));
        styles.put(new WarningTypeSelector("Y", "WC"), new PolygonOverlayStyle(true, true, 0x33ff79da, 0xffff79da, 2));
        // WI
        styles.put(new WarningTypeSelector("A", "WI"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xff7f6cff, 2));
        // As with TO, the H, L, M and V rows each use their own low 24 bits (b385ff, 6b5099,
        // 8f6acc, 483566). Their top bytes are 0x7f, 0x7f, 0xb2 and 0x4c, the same order CONV
        // uses.
        styles.put(new WarningTypeSelector("H", "WI"), new PolygonOverlayStyle(true, false, 0x7fb385ff, 0x00000000, 2));
        styles.put(new WarningTypeSelector("L", "WI"), new PolygonOverlayStyle(true, false, 0x7f6b5099, 0x00000000, 2));
        styles.put(new WarningTypeSelector("M", "WI"), new PolygonOverlayStyle(true, false, 0xb28f6acc, 0x00000000, 2));
        styles.put(new WarningTypeSelector("V", "WI"), new PolygonOverlayStyle(true, false, 0x4c483566, 0x00000000, 2));
        styles.put(new WarningTypeSelector("W", "WI"), new PolygonOverlayStyle(true, false, 0x7f7f6cff, 0x00000000, 2));
        styles.put(new WarningTypeSelector("Y", "WI"), new PolygonOverlayStyle(true, true, 0x333142ff, 0xff3142ff, 2));
        // WRWI
        styles.put(new WarningTypeSelector("A", "WRWI"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xffe29fff, 2));
        styles.put(new WarningTypeSelector("W", "WRWI"), new PolygonOverlayStyle(true, false, 0x7fe29fff, 0x00000000, 2));
        // WS
        styles.put(new WarningTypeSelector("A", "WS"), new PolygonOverlayStyle(true, true, 0x33ffffff, 0xffffffff, 2));
        styles.put(new WarningTypeSelector("W", "WS"), new PolygonOverlayStyle(true, false, 0x7fffffff, 0x00000000, 2));
        // WW
        styles.put(new WarningTypeSelector("Y", "WW"), new PolygonOverlayStyle(true, true, 0x33ffffff, 0xffffffff, 2));
        // ZF
        styles.put(new WarningTypeSelector("Y", "ZF"), new PolygonOverlayStyle(true, true, 0x33008080, 0xff008080, 2));
        // ZR
        styles.put(new WarningTypeSelector("A", "ZR"), new PolygonOverlayStyle(true, true, 0x33c0c0c0, 0xff04f5ff, 2));
        styles.put(new WarningTypeSelector("W", "ZR"), new PolygonOverlayStyle(true, false, 0x7f04f5ff, 0x00000000, 2));
        // This is the table's last row. A new row can go anywhere inside this block. Reusing a
        // pair of strings already present would replace the earlier row's style, because
        // HashMap.put keeps the later value for an equal key.
        styles.put(new WarningTypeSelector("Y", "ZR"), new PolygonOverlayStyle(true, true, 0x3361b2ff, 0xff61b2ff, 2));
    }

}
