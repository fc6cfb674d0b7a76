package com.zalvotec.caputure;

public final class R {

    public static final class color {
        public static final int black = 2131165246;
        public static final int black_translucent = 2131165243;
        public static final int blue = 2131165289;
        public static final int common_layout_bg = 2131165244;
        public static final int darkgrey = 2131165250;
        public static final int gray = 2131165247;
        public static final int half_alpha = 2131165242;
        public static final int white = 2131165281;
        public static final int green = 2131165317;
        public static final int lightgreen = 2131165342;
        public static final int transparent = 2131165397;
        public static final int yellow = 2131165259;
        public static final int viewfinder_mask = 2131165396;
        public static final int possible_result_points = 2131165389;
        public static final int result_view = 2131165393;
        public static final int viewfinder_laser = 2131165395;
        public static final int grey = 2131165248;
        public static final int unionpay_text_hint_color = 2131165400;
        public static final int aliceblue = 2131165316;
        public static final int antiquewhite = 2131165286;
        public static final int aqua = 2131165323;
        public static final int aquamarine = 2131165335;
        public static final int azure = 2131165290;
        public static final int beige = 2131165276;
        public static final int bisque = 2131165264;
        public static final int blanchedalmond = 2131165284;
        public static final int blueviolet = 2131165296;
        public static final int brown = 2131165376;
        public static final int burlywood = 2131165272;
        public static final int cadetblue = 2131165312;
        public static final int chartreuse = 2131165336;
        public static final int chocolate = 2131165377;
        public static final int color_hei_8 = 2131165411;
        public static final int coral = 2131165348;
        public static final int cornflowerblue = 2131165311;
        public static final int cornsilk = 2131165271;
        public static final int crimson = 2131165360;
        public static final int cyan = 2131165324;
        public static final int darkblue = 2131165293;
        public static final int darkcyan = 2131165330;
        public static final int darkgoldenrod = 2131165275;
        public static final int darkgray = 2131165249;
        public static final int darkgreen = 2131165329;
        public static final int darkkhaki = 2131165379;
        public static final int darkmagenta = 2131165349;
        public static final int darkolivegreen = 2131165332;
        public static final int darkorange = 2131165268;
        public static final int darkorchid = 2131165368;
        public static final int darkred = 2131165350;
        public static final int darksalmon = 2131165267;
        public static final int darkseagreen = 2131165314;
        public static final int darkslateblue = 2131165303;
        public static final int darkslategray = 2131165257;
        public static final int darkslategrey = 2131165258;
        public static final int darkturquoise = 2131165328;
        public static final int darkviolet = 2131165372;
        public static final int deeppink = 2131165352;
        public static final int deepskyblue = 2131165291;
        public static final int dimgray = 2131165253;
        public static final int dimgrey = 2131165254;
        public static final int dodgerblue = 2131165309;
        public static final int firebrick = 2131165353;
        public static final int floralwhite = 2131165283;
        public static final int forestgreen = 2131165322;
        public static final int fuchsia = 2131165373;
        public static final int gainsboro = 2131165359;
        public static final int gesture_background = 2131165410;
        public static final int ghostwhite = 2131165287;
        public static final int gold = 2131165262;
        public static final int goldenrod = 2131165362;
        public static final int greenyellow = 2131165340;
        public static final int honeydew = 2131165279;
        public static final int hotpink = 2131165347;
        public static final int indianred = 2131165355;
        public static final int indigo = 2131165333;
        public static final int ivory = 2131165260;
        public static final int khaki = 2131165383;
        public static final int lavender = 2131165365;
        public static final int lavenderblush = 2131165374;
        public static final int lawngreen = 2131165337;
        public static final int lemonchiffon = 2131165274;
        public static final int lightcoral = 2131165357;
        public static final int lightcyan = 2131165319;
        public static final int lightgoldenrodyellow = 2131165278;
        public static final int lightgray = 2131165255;
        public static final int lightgrey = 2131165256;
        public static final int lightpink = 2131165345;
        public static final int lightsalmon = 2131165266;
        public static final int lightseagreen = 2131165308;
        public static final int lightskyblue = 2131165297;
        public static final int lightslategray = 2131165300;
        public static final int lightslategrey = 2131165301;
        public static final int lightsteelblue = 2131165313;
        public static final int lightyellow = 2131165261;
        public static final int lime = 2131165326;
        public static final int limegreen = 2131165320;
        public static final int linen = 2131165386;
        public static final int list_btn_click = 2131165403;
        public static final int list_btn_normal = 2131165404;
        public static final int list_order_count = 2131165405;
        public static final int list_order_desc = 2131165406;
        public static final int list_order_http = 2131165407;
        public static final int list_order_item = 2131165408;
        public static final int list_order_other = 2131165409;
        public static final int magenta = 2131165375;
        public static final int main_ui_text_color = 2131165401;
        public static final int maroon = 2131165381;
        public static final int mediumaquamarine = 2131165331;
        public static final int mediumblue = 2131165292;
        public static final int mediumorchid = 2131165369;
        public static final int mediumpurple = 2131165367;
        public static final int mediumseagreen = 2131165307;
        public static final int mediumslateblue = 2131165299;
        public static final int mediumspringgreen = 2131165327;
        public static final int mediumturquoise = 2131165334;
        public static final int mediumvioletred = 2131165371;
        public static final int midnightblue = 2131165310;
        public static final int mintcream = 2131165318;
        public static final int mistyrose = 2131165346;
        public static final int moccasin = 2131165265;
        public static final int navajowhite = 2131165285;
        public static final int navy = 2131165294;
        public static final int oldlace = 2131165385;
        public static final int olive = 2131165338;
        public static final int olivedrab = 2131165382;
        public static final int orange = 2131165263;
        public static final int orangered = 2131165269;
        public static final int orchid = 2131165363;
        public static final int palegoldenrod = 2131165280;
        public static final int palegreen = 2131165341;
        public static final int paleturquoise = 2131165339;
        public static final int palevioletred = 2131165361;
        public static final int papayawhip = 2131165273;
        public static final int peachpuff = 2131165343;
        public static final int peru = 2131165388;
        public static final int pink = 2131165344;
        public static final int plum = 2131165358;
        public static final int powderblue = 2131165295;
        public static final int purple = 2131165366;
        public static final int result_image_border = 2131165390;
        public static final int result_minor_text = 2131165391;
        public static final int result_points = 2131165392;
        public static final int result_warn = 2131165394;
        public static final int rosybrown = 2131165356;
        public static final int royalblue = 2131165305;
        public static final int saddlebrown = 2131165380;
        public static final int salmon = 2131165354;
        public static final int sandybrown = 2131165387;
        public static final int seaShell = 2131165315;
        public static final int seagreen = 2131165321;
        public static final int sienna = 2131165378;
        public static final int silver = 2131165245;
        public static final int skyblue = 2131165298;
        public static final int slateblue = 2131165302;
        public static final int slategray = 2131165251;
        public static final int slategrey = 2131165252;
        public static final int snow = 2131165282;
        public static final int springgreen = 2131165325;
        public static final int steelblue = 2131165304;
        public static final int tan = 2131165384;
        public static final int teal = 2131165270;
        public static final int thistle = 2131165364;
        public static final int tomato = 2131165351;
        public static final int turquoise = 2131165306;
        public static final int unionpay_text_login_txt = 2131165398;
        public static final int unionpay_text_normal_color = 2131165399;
        public static final int unionpay_white = 2131165402;
        public static final int violet = 2131165370;
        public static final int wheat = 2131165277;
        public static final int whitesmoke = 2131165288;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837755;
        public static final int back_new = 2130837591;
        public static final int finder_code_line = 2130837742;
        public static final int finder_code_right = 2130837743;
        public static final int finder_code_top = 2130837744;
        public static final int finder_code_bottom = 2130837740;
        public static final int finder_code_left = 2130837741;
        public static final int zxing_prompt_bg = 2130837969;
        public static final int trans = 2130837971;
    }

    public static final class layout {
        public static final int activity_main = 2130903100;
        public static final int activity_capture_new = 2130903077;
        public static final int activity_detailed = 2130903079;
    }

    public static final class string {
        public static final int app_name = 2131427360;
        public static final int hello_world = 2131427361;
        public static final int action_settings = 2131427362;
        public static final int zxing_prompt_info = 2131427363;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230796;
        public static final int activity_vertical_margin = 2131230797;
    }

    public static final class id {
        public static final int action_settings = 2131362573;
        public static final int decode = 2131361816;
        public static final int quit = 2131361815;
        public static final int zxing_prompt = 2131361803;
        public static final int preview_view = 2131361805;
        public static final int viewfinder_view = 2131361804;
        public static final int selected_view = 2131361802;
        public static final int sound_wave_rl = 2131361817;
        public static final int textView1 = 2131362042;
        public static final int result_textview = 2131361966;
        public static final int decode_succeeded = 2131361811;
        public static final int auto_focus = 2131361810;
        public static final int decode_failed = 2131361812;
        public static final int back_icon = 2131361963;
        public static final int btn_next = 2131361806;
        public static final int encode_failed = 2131361813;
        public static final int encode_succeeded = 2131361814;
        public static final int grid_view = 2131361807;
        public static final int gridview_item_imageview = 2131361808;
        public static final int gridview_item_textview = 2131361809;
        public static final int result_mapview = 2131361965;
        public static final int root = 2131361962;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131493181;
        public static final int AppTheme = 2131493182;
    }

    public static final class menu {
        public static final int main = 2131623945;
    }
}
