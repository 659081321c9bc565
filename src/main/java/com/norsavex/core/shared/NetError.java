/*
 * Holds a flat set of int error codes as compile-time constants, grouped in blocks by hundreds,
 * with no methods, lookup table or text for any value. Each field is static final with a constant
 * initializer, so the compiler copies its value into every class that uses it. Changing a number
 * therefore means rebuilding those classes as well. The numbering has gaps, which the block
 * comments list so that no range is assumed to be complete. Since no constant is zero or positive,
 * a value of 0 or more never equals any of them.
 */
package com.norsavex.core.shared;

/**
 * Package-private, so only classes in com.norsavex.core.shared can name these codes. Every value is
 * negative and equals minus the number in its name; for example, NET_ERROR_105 is -105.
 */
class NetError {

    /**
     * The first block runs from -1 to -31 with -28 absent, which makes 30 constants. There is no
     * constant for 0.
     */
    public static final int NET_ERROR_1 = -1;
    public static final int NET_ERROR_2 = -2;
    public static final int NET_ERROR_3 = -3;
    public static final int NET_ERROR_4 = -4;
    public static final int NET_ERROR_5 = -5;
    public static final int NET_ERROR_6 = -6;
    public static final int NET_ERROR_7 = -7;
    public static final int NET_ERROR_8 = -8;
    public static final int NET_ERROR_9 = -9;
    public static final int NET_ERROR_10 = -10;
    public static final int NET_ERROR_11 = -11;
    public static final int NET_ERROR_12 = -12;
    public static final int NET_ERROR_13 = -13;
    public static final int NET_ERROR_14 = -14;
    public static final int NET_ERROR_15 = -15;
    public static final int NET_ERROR_16 = -16;
    public static final int NET_ERROR_17 = -17;
    public static final int NET_ERROR_18 = -18;
    public static final int NET_ERROR_19 = -19;
    public static final int NET_ERROR_20 = -20;
    public static final int NET_ERROR_21 = -21;
    public static final int NET_ERROR_22 = -22;
    public static final int NET_ERROR_23 = -23;
    public static final int NET_ERROR_24 = -24;
    public static final int NET_ERROR_25 = -25;
    public static final int NET_ERROR_26 = -26;
    public static final int NET_ERROR_27 = -27;
    public static final int NET_ERROR_29 = -29;
    public static final int NET_ERROR_30 = -30;
    public static final int NET_ERROR_31 = -31;
    /**
     * This block runs from -100 to -184. The values -116, -128, -129, -132, -143, -144, -146,
     * -152, -155, -157, -158, -165 and -175 have no constant, so stepping through the range one by
     * one would reach values that match nothing here.
     */
    public static final int NET_ERROR_100 = -100;
    public static final int NET_ERROR_101 = -101;
    public static final int NET_ERROR_102 = -102;
    public static final int NET_ERROR_103 = -103;
    public static final int NET_ERROR_104 = -104;
    public static final int NET_ERROR_105 = -105;
    public static final int NET_ERROR_106 = -106;
    public static final int NET_ERROR_107 = -107;
    public static final int NET_ERROR_108 = -108;
    public static final int NET_ERROR_109 = -109;
    public static final int NET_ERROR_110 = -110;
    public static final int NET_ERROR_111 = -111;
    public static final int NET_ERROR_112 = -112;
    public static final int NET_ERROR_113 = -113;
    public static final int NET_ERROR_114 = -114;
    public static final int NET_ERROR_115 = -115;
    public static final int NET_ERROR_117 = -117;
    public static final int NET_ERROR_118 = -118;
    public static final int NET_ERROR_119 = -119;
    public static final int NET_ERROR_120 = -120;
    public static final int NET_ERROR_121 = -121;
    public static final int NET_ERROR_122 = -122;
    public static final int NET_ERROR_123 = -123;
    public static final int NET_ERROR_124 = -124;
    public static final int NET_ERROR_125 = -125;
    public static final int NET_ERROR_126 = -126;
    public static final int NET_ERROR_127 = -127;
    public static final int NET_ERROR_130 = -130;
    public static final int NET_ERROR_131 = -131;
    public static final int NET_ERROR_133 = -133;
    public static final int NET_ERROR_134 = -134;
    public static final int NET_ERROR_135 = -135;
    public static final int NET_ERROR_136 = -136;
    public static final int NET_ERROR_137 = -137;
    public static final int NET_ERROR_138 = -138;
    public static final int NET_ERROR_139 = -139;
    public static final int NET_ERROR_140 = -140;
    public static final int NET_ERROR_141 = -141;
    public static final int NET_ERROR_142 = -142;
    public static final int NET_ERROR_145 = -145;
    public static final int NET_ERROR_147 = -147;
    public static final int NET_ERROR_148 = -148;
    public static final int NET_ERROR_149 = -149;
    public static final int NET_ERROR_150 = -150;
    public static final int NET_ERROR_151 = -151;
    public static final int NET_ERROR_153 = -153;
    public static final int NET_ERROR_154 = -154;
    public static final int NET_ERROR_156 = -156;
    public static final int NET_ERROR_159 = -159;
    public static final int NET_ERROR_160 = -160;
    public static final int NET_ERROR_161 = -161;
    public static final int NET_ERROR_162 = -162;
    public static final int NET_ERROR_163 = -163;
    public static final int NET_ERROR_164 = -164;
    public static final int NET_ERROR_166 = -166;
    public static final int NET_ERROR_167 = -167;
    public static final int NET_ERROR_168 = -168;
    public static final int NET_ERROR_169 = -169;
    public static final int NET_ERROR_170 = -170;
    public static final int NET_ERROR_171 = -171;
    public static final int NET_ERROR_172 = -172;
    public static final int NET_ERROR_173 = -173;
    public static final int NET_ERROR_174 = -174;
    public static final int NET_ERROR_176 = -176;
    public static final int NET_ERROR_177 = -177;
    public static final int NET_ERROR_178 = -178;
    public static final int NET_ERROR_179 = -179;
    public static final int NET_ERROR_180 = -180;
    public static final int NET_ERROR_181 = -181;
    public static final int NET_ERROR_182 = -182;
    public static final int NET_ERROR_183 = -183;
    public static final int NET_ERROR_184 = -184;
    /**
     * This block runs from -200 to -219, and -209, -216 and -218 have no constant.
     */
    public static final int NET_ERROR_200 = -200;
    public static final int NET_ERROR_201 = -201;
    public static final int NET_ERROR_202 = -202;
    public static final int NET_ERROR_203 = -203;
    public static final int NET_ERROR_204 = -204;
    public static final int NET_ERROR_205 = -205;
    public static final int NET_ERROR_206 = -206;
    public static final int NET_ERROR_207 = -207;
    public static final int NET_ERROR_208 = -208;
    public static final int NET_ERROR_210 = -210;
    public static final int NET_ERROR_211 = -211;
    public static final int NET_ERROR_212 = -212;
    public static final int NET_ERROR_213 = -213;
    public static final int NET_ERROR_214 = -214;
    public static final int NET_ERROR_215 = -215;
    public static final int NET_ERROR_217 = -217;
    public static final int NET_ERROR_219 = -219;
    /**
     * This block, -300 to -381, is the sparsest. The values -304 to -309, -313 to -319, -326,
     * -335, -353, -359, -368 and -369 have no constant.
     */
    public static final int NET_ERROR_300 = -300;
    public static final int NET_ERROR_301 = -301;
    public static final int NET_ERROR_302 = -302;
    public static final int NET_ERROR_303 = -303;
    public static final int NET_ERROR_310 = -310;
    public static final int NET_ERROR_311 = -311;
    public static final int NET_ERROR_312 = -312;
    public static final int NET_ERROR_320 = -320;
    public static final int NET_ERROR_321 = -321;
    public static final int NET_ERROR_322 = -322;
    public static final int NET_ERROR_323 = -323;
    public static final int NET_ERROR_324 = -324;
    public static final int NET_ERROR_325 = -325;
    public static final int NET_ERROR_327 = -327;
    public static final int NET_ERROR_328 = -328;
    public static final int NET_ERROR_329 = -329;
    public static final int NET_ERROR_330 = -330;
    public static final int NET_ERROR_331 = -331;
    public static final int NET_ERROR_332 = -332;
    public static final int NET_ERROR_333 = -333;
    public static final int NET_ERROR_334 = -334;
    public static final int NET_ERROR_336 = -336;
    public static final int NET_ERROR_337 = -337;
    public static final int NET_ERROR_338 = -338;
    public static final int NET_ERROR_339 = -339;
    public static final int NET_ERROR_340 = -340;
    public static final int NET_ERROR_341 = -341;
    public static final int NET_ERROR_342 = -342;
    public static final int NET_ERROR_343 = -343;
    public static final int NET_ERROR_344 = -344;
    public static final int NET_ERROR_345 = -345;
    public static final int NET_ERROR_346 = -346;
    public static final int NET_ERROR_347 = -347;
    public static final int NET_ERROR_348 = -348;
    public static final int NET_ERROR_349 = -349;
    public static final int NET_ERROR_350 = -350;
    public static final int NET_ERROR_351 = -351;
    public static final int NET_ERROR_352 = -352;
    public static final int NET_ERROR_354 = -354;
    public static final int NET_ERROR_355 = -355;
    public static final int NET_ERROR_356 = -356;
    public static final int NET_ERROR_357 = -357;
    public static final int NET_ERROR_358 = -358;
    public static final int NET_ERROR_360 = -360;
    public static final int NET_ERROR_361 = -361;
    public static final int NET_ERROR_362 = -362;
    public static final int NET_ERROR_363 = -363;
    public static final int NET_ERROR_364 = -364;
    public static final int NET_ERROR_365 = -365;
    public static final int NET_ERROR_366 = -366;
    public static final int NET_ERROR_367 = -367;
    public static final int NET_ERROR_370 = -370;
    public static final int NET_ERROR_371 = -371;
    public static final int NET_ERROR_372 = -372;
    public static final int NET_ERROR_373 = -373;
    public static final int NET_ERROR_374 = -374;
    public static final int NET_ERROR_375 = -375;
    public static final int NET_ERROR_376 = -376;
    public static final int NET_ERROR_377 = -377;
    public static final int NET_ERROR_378 = -378;
    public static final int NET_ERROR_379 = -379;
    public static final int NET_ERROR_380 = -380;
    public static final int NET_ERROR_381 = -381;
    /**
     * -400 to -413 is the only block that starts at its round hundred and has no gap through to
     * its last value.
     */
    public static final int NET_ERROR_400 = -400;
    public static final int NET_ERROR_401 = -401;
    public static final int NET_ERROR_402 = -402;
    public static final int NET_ERROR_403 = -403;
    public static final int NET_ERROR_404 = -404;
    public static final int NET_ERROR_405 = -405;
    public static final int NET_ERROR_406 = -406;
    public static final int NET_ERROR_407 = -407;
    public static final int NET_ERROR_408 = -408;
    public static final int NET_ERROR_409 = -409;
    public static final int NET_ERROR_410 = -410;
    public static final int NET_ERROR_411 = -411;
    public static final int NET_ERROR_412 = -412;
    public static final int NET_ERROR_413 = -413;
    /**
     * This block starts at -501, with no constant for -500, and runs without gaps to -507.
     */
    public static final int NET_ERROR_501 = -501;
    public static final int NET_ERROR_502 = -502;
    public static final int NET_ERROR_503 = -503;
    public static final int NET_ERROR_504 = -504;
    public static final int NET_ERROR_505 = -505;
    public static final int NET_ERROR_506 = -506;
    public static final int NET_ERROR_507 = -507;
    /**
     * This block starts at -601, with no constant for -600, and runs without gaps to -607.
     */
    public static final int NET_ERROR_601 = -601;
    public static final int NET_ERROR_602 = -602;
    public static final int NET_ERROR_603 = -603;
    public static final int NET_ERROR_604 = -604;
    public static final int NET_ERROR_605 = -605;
    public static final int NET_ERROR_606 = -606;
    public static final int NET_ERROR_607 = -607;
    /**
     * This block starts at -701, with no constant for -700, runs to -714 and skips -711.
     */
    public static final int NET_ERROR_701 = -701;
    public static final int NET_ERROR_702 = -702;
    public static final int NET_ERROR_703 = -703;
    public static final int NET_ERROR_704 = -704;
    public static final int NET_ERROR_705 = -705;
    public static final int NET_ERROR_706 = -706;
    public static final int NET_ERROR_707 = -707;
    public static final int NET_ERROR_708 = -708;
    public static final int NET_ERROR_709 = -709;
    public static final int NET_ERROR_710 = -710;
    public static final int NET_ERROR_712 = -712;
    public static final int NET_ERROR_713 = -713;
    public static final int NET_ERROR_714 = -714;
    /**
     * The last block, -800 to -810, skips -807. -810 is the most negative value in the class.
     */
    public static final int NET_ERROR_800 = -800;
    public static final int NET_ERROR_801 = -801;
    public static final int NET_ERROR_802 = -802;
    public static final int NET_ERROR_803 = -803;
    public static final int NET_ERROR_804 = -804;
    public static final int NET_ERROR_805 = -805;
    public static final int NET_ERROR_806 = -806;
    public static final int NET_ERROR_808 = -808;
    public static final int NET_ERROR_809 = -809;
    public static final int NET_ERROR_810 = -810;

}
