package com.bellazo.common.ui;

public final class R {

    public static final class anim {
        public static final int anim_loading = 2130968577;
    }

    public static final class attr {
        public static final int clearIcon = 2130772080;
    }

    public static final class color {
        public static final int AliceBlue = 2131230728;
        public static final int AntiqueWhite = 2131230729;
        public static final int Aqua = 2131230730;
        public static final int Aquamarine = 2131230731;
        public static final int Azure = 2131230732;
        public static final int Beige = 2131230733;
        public static final int Bisque = 2131230734;
        public static final int Black = 2131230735;
        public static final int BlanchedAlmond = 2131230736;
        public static final int Blue = 2131230737;
        public static final int BlueViolet = 2131230738;
        public static final int Brown = 2131230739;
        public static final int BurlyWood = 2131230740;
        public static final int CadetBlue = 2131230741;
        public static final int Chartreuse = 2131230742;
        public static final int Chocolate = 2131230743;
        public static final int Coral = 2131230744;
        public static final int CornflowerBlue = 2131230745;
        public static final int Cornsilk = 2131230746;
        public static final int Crimson = 2131230747;
        public static final int Cyan = 2131230748;
        public static final int DarkBlue = 2131230749;
        public static final int DarkCyan = 2131230750;
        public static final int DarkGoldenRod = 2131230751;
        public static final int DarkGray = 2131230752;
        public static final int DarkGreen = 2131230754;
        public static final int DarkGrey = 2131230753;
        public static final int DarkKhaki = 2131230755;
        public static final int DarkMagenta = 2131230756;
        public static final int DarkOliveGreen = 2131230757;
        public static final int DarkOrchid = 2131230759;
        public static final int DarkRed = 2131230760;
        public static final int DarkSalmon = 2131230761;
        public static final int DarkSeaGreen = 2131230762;
        public static final int DarkSlateBlue = 2131230763;
        public static final int DarkSlateGray = 2131230764;
        public static final int DarkSlateGrey = 2131230765;
        public static final int DarkTurquoise = 2131230766;
        public static final int DarkViolet = 2131230767;
        public static final int Darkorange = 2131230758;
        public static final int DeepPink = 2131230768;
        public static final int DeepSkyBlue = 2131230769;
        public static final int DimGray = 2131230770;
        public static final int DimGrey = 2131230771;
        public static final int DodgerBlue = 2131230772;
        public static final int FireBrick = 2131230773;
        public static final int FloralWhite = 2131230774;
        public static final int ForestGreen = 2131230775;
        public static final int Fuchsia = 2131230776;
        public static final int Gainsboro = 2131230777;
        public static final int GhostWhite = 2131230778;
        public static final int Gold = 2131230779;
        public static final int GoldenRod = 2131230780;
        public static final int Gray = 2131230781;
        public static final int Green = 2131230783;
        public static final int GreenYellow = 2131230784;
        public static final int Grey = 2131230782;
        public static final int HoneyDew = 2131230785;
        public static final int HotPink = 2131230786;
        public static final int IndianRed = 2131230787;
        public static final int Indigo = 2131230788;
        public static final int Ivory = 2131230789;
        public static final int Khaki = 2131230790;
        public static final int Lavender = 2131230791;
        public static final int LavenderBlush = 2131230792;
        public static final int LawnGreen = 2131230793;
        public static final int LemonChiffon = 2131230794;
        public static final int LightBlue = 2131230795;
        public static final int LightCoral = 2131230796;
        public static final int LightCyan = 2131230797;
        public static final int LightGoldenRodYellow = 2131230798;
        public static final int LightGray = 2131230799;
        public static final int LightGreen = 2131230801;
        public static final int LightGrey = 2131230800;
        public static final int LightPink = 2131230802;
        public static final int LightSalmon = 2131230803;
        public static final int LightSeaGreen = 2131230804;
        public static final int LightSkyBlue = 2131230805;
        public static final int LightSlateGray = 2131230806;
        public static final int LightSlateGrey = 2131230807;
        public static final int LightSteelBlue = 2131230808;
        public static final int LightYellow = 2131230809;
        public static final int Lime = 2131230810;
        public static final int LimeGreen = 2131230811;
        public static final int Linen = 2131230812;
        public static final int Magenta = 2131230813;
        public static final int Maroon = 2131230814;
        public static final int MediumAquaMarine = 2131230815;
        public static final int MediumBlue = 2131230816;
        public static final int MediumOrchid = 2131230817;
        public static final int MediumPurple = 2131230818;
        public static final int MediumSeaGreen = 2131230819;
        public static final int MediumSlateBlue = 2131230820;
        public static final int MediumSpringGreen = 2131230821;
        public static final int MediumTurquoise = 2131230822;
        public static final int MediumVioletRed = 2131230823;
        public static final int MidnightBlue = 2131230824;
        public static final int MintCream = 2131230825;
        public static final int MistyRose = 2131230826;
        public static final int Moccasin = 2131230827;
        public static final int NavajoWhite = 2131230828;
        public static final int Navy = 2131230829;
        public static final int OldLace = 2131230830;
        public static final int Olive = 2131230831;
        public static final int OliveDrab = 2131230832;
        public static final int Orange = 2131230833;
        public static final int OrangeRed = 2131230834;
        public static final int Orchid = 2131230835;
        public static final int PaleGoldenRod = 2131230836;
        public static final int PaleGreen = 2131230837;
        public static final int PaleTurquoise = 2131230838;
        public static final int PaleVioletRed = 2131230839;
        public static final int PapayaWhip = 2131230840;
        public static final int PeachPuff = 2131230841;
        public static final int Peru = 2131230842;
        public static final int Pink = 2131230843;
        public static final int Plum = 2131230844;
        public static final int PowderBlue = 2131230845;
        public static final int Purple = 2131230846;
        public static final int Red = 2131230847;
        public static final int RosyBrown = 2131230848;
        public static final int RoyalBlue = 2131230849;
        public static final int SaddleBrown = 2131230850;
        public static final int Salmon = 2131230851;
        public static final int SandyBrown = 2131230852;
        public static final int SeaGreen = 2131230853;
        public static final int SeaShell = 2131230854;
        public static final int Sienna = 2131230855;
        public static final int Silver = 2131230856;
        public static final int SkyBlue = 2131230857;
        public static final int SlateBlue = 2131230858;
        public static final int SlateGray = 2131230859;
        public static final int SlateGrey = 2131230860;
        public static final int Snow = 2131230861;
        public static final int SpringGreen = 2131230862;
        public static final int SteelBlue = 2131230863;
        public static final int Tan = 2131230864;
        public static final int Teal = 2131230865;
        public static final int Thistle = 2131230866;
        public static final int Tomato = 2131230867;
        public static final int Transparent = 2131230727;
        public static final int Turquoise = 2131230868;
        public static final int Violet = 2131230869;
        public static final int Wheat = 2131230870;
        public static final int White = 2131230871;
        public static final int WhiteSmoke = 2131230872;
        public static final int Yellow = 2131230873;
        public static final int YellowGreen = 2131230874;
        public static final int translucent = 2131230726;
    }

    public static final class drawable {
        public static final int loading_bg = 2130837686;
    }

    public static final class id {
        public static final int loadingImageView = 2131099720;
        public static final int txtMsg = 2131099721;
    }

    public static final class layout {
        public static final int dialog_progress = 2130903070;
    }

    public static final class string {
        public static final int api_camera = 2131427342;
        public static final int api_photo = 2131427343;
        public static final int app_exit = 2131427350;
        public static final int app_name = 2131427341;
        public static final int dialog_Cancle = 2131427347;
        public static final int dialog_No = 2131427349;
        public static final int dialog_OK = 2131427346;
        public static final int dialog_Yes = 2131427348;
        public static final int error_app_crashed = 2131427344;
        public static final int error_download_service = 2131427345;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492953;
        public static final int AppDialog = 2131492955;
        public static final int AppFullScreenDialog = 2131492956;
        public static final int AppTheme = 2131492954;
    }

    public static final class styleable {
        public static final int JunEditText_clearIcon = 0;
        public static final int[] JunEditText = {attr.clearIcon};
    }
}
