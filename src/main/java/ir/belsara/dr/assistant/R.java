package ir.belsara.dr.assistant;

public final class R {

    public static final class animator {
        public static int searchanim = 2130837538;

        private animator() {
        }
    }

    public static final class color {
        public static int bimarestan_color = 2131034145;
        public static int black = 2131034146;
        public static int colorAccent = 2131034159;
        public static int colorPrimary = 2131034160;
        public static int colorPrimaryDark = 2131034161;
        public static int darkGray = 2131034162;
        public static int lavender = 2131034211;
        public static int teal_200 = 2131034858;
        public static int teal_700 = 2131034859;
        public static int white = 2131034862;

        private color() {
        }
    }

    public static final class drawable {
        public static int background_edit_bimar = 2131165306;
        public static int background_ic_doctor = 2131165307;
        public static int background_textview = 2131165308;
        public static int headerbkg = 2131165322;
        public static int ic_arrow_back = 2131165323;
        public static int ic_close = 2131165327;
        public static int ic_delete = 2131165328;
        public static int ic_doctor = 2131165329;
        public static int ic_email = 2131165330;
        public static int ic_launcher_background = 2131165332;
        public static int ic_launcher_foreground = 2131165333;
        public static int ic_microphone = 2131165337;
        public static int ic_photo = 2131165342;
        public static int ic_play_circle_filled = 2131165343;
        public static int ic_search = 2131165344;
        public static int ic_send = 2131165346;
        public static int left_side_background = 2131165347;
        public static int right_side_background = 2131165421;
        public static int test_bg_edittext_search = 2131165422;

        private drawable() {
        }
    }

    public static final class font {
        public static int byagut = 2131230720;
        public static int iransans = 2131230721;

        private font() {
        }
    }

    public static final class id {
        public static int Slider_VoiceAnother = 2131296268;
        public static int View_reply = 2131296271;
        public static int View_replyMe = 2131296272;
        public static int btnNo = 2131296357;
        public static int btnSend = 2131296358;
        public static int btnYes = 2131296359;
        public static int button_add = 2131296361;
        public static int button_addMember = 2131296362;
        public static int button_changeBimarestan = 2131296363;
        public static int button_editInfo = 2131296364;
        public static int button_imagesProfile = 2131296365;
        public static int button_login = 2131296366;
        public static int button_playAnother = 2131296367;
        public static int button_removeMember = 2131296368;
        public static int button_rotateLeft = 2131296369;
        public static int button_rotateRight = 2131296370;
        public static int button_save = 2131296371;
        public static int button_savePass = 2131296372;
        public static int button_send = 2131296373;
        public static int button_tarkhis = 2131296374;
        public static int card = 2131296378;
        public static int cardView = 2131296379;
        public static int cardView_chatList = 2131296380;
        public static int cardView_messageMe = 2131296381;
        public static int cardView_messageOther = 2131296382;
        public static int drawer_layout = 2131296446;
        public static int editText_address = 2131296453;
        public static int editText_bakhshName = 2131296454;
        public static int editText_codeMelli = 2131296455;
        public static int editText_confirmPassword = 2131296456;
        public static int editText_email = 2131296457;
        public static int editText_fname = 2131296458;
        public static int editText_lname = 2131296459;
        public static int editText_message = 2131296460;
        public static int editText_newPass = 2131296461;
        public static int editText_oldPass = 2131296462;
        public static int editText_otagh = 2131296463;
        public static int editText_password = 2131296464;
        public static int editText_phone = 2131296465;
        public static int editText_reNewPass = 2131296466;
        public static int editText_search = 2131296467;
        public static int editText_takht = 2131296468;
        public static int editText_tozihat = 2131296469;
        public static int fragment_container = 2131296494;
        public static int imageButton_play = 2131296519;
        public static int imageButton_playOther = 2131296520;
        public static int imageView = 2131296521;
        public static int imageView_back = 2131296522;
        public static int imageView_cancelReply = 2131296523;
        public static int imageView_pickImage = 2131296524;
        public static int imageView_pictureMe = 2131296525;
        public static int imageView_pictureOther = 2131296526;
        public static int imageView_qrcode = 2131296527;
        public static int imageView_search = 2131296528;
        public static int imageView_send = 2131296529;
        public static int linear_bottom = 2131296549;
        public static int main = 2131296553;
        public static int menu_delete = 2131296579;
        public static int menu_edit = 2131296580;
        public static int menu_reply = 2131296581;
        public static int nav_addBakhsh = 2131297280;
        public static int nav_addBimar = 2131297281;
        public static int nav_addKarmand = 2131297282;
        public static int nav_addKarmandBimarestan = 2131297283;
        public static int nav_addNaghsh = 2131297284;
        public static int nav_profile = 2131296616;
        public static int nav_scan = 2131297285;
        public static int nav_view = 2131296617;
        public static int photoView = 2131296667;
        public static int recyclerView = 2131296678;
        public static int relativeLayout_reply = 2131296679;
        public static int scrollView = 2131296696;
        public static int spinner_addBakhsh = 2131296728;
        public static int spinner_bimarestan = 2131296729;
        public static int spinner_imageType = 2131296730;
        public static int switchButton = 2131296752;
        public static int tabLayout = 2131296753;
        public static int textViewMessage = 2131296775;
        public static int textView_TimeMe = 2131296776;
        public static int textView_TimeOther = 2131296777;
        public static int textView_bakhsh = 2131296778;
        public static int textView_bimarestanName = 2131296779;
        public static int textView_chatName = 2131296780;
        public static int textView_chatSum = 2131296781;
        public static int textView_codeMelli = 2131296782;
        public static int textView_err_email = 2131296783;
        public static int textView_err_password = 2131296784;
        public static int textView_forgetPass = 2131296785;
        public static int textView_groupName = 2131296786;
        public static int textView_lastMessage = 2131296787;
        public static int textView_lastMessageDate = 2131296788;
        public static int textView_leave = 2131296789;
        public static int textView_messageMe = 2131296790;
        public static int textView_messageOther = 2131296791;
        public static int textView_name = 2131296792;
        public static int textView_nameAnotherVoice = 2131296793;
        public static int textView_nameMe = 2131296794;
        public static int textView_nameOther = 2131296795;
        public static int textView_picAnotherVoice = 2131296796;
        public static int textView_profile = 2131296797;
        public static int textView_replyMeName = 2131296798;
        public static int textView_replyMeText = 2131296799;
        public static int textView_replyName = 2131296800;
        public static int textView_replyOtherName = 2131296801;
        public static int textView_replyOtherText = 2131296802;
        public static int textView_replyText = 2131296803;
        public static int textView_signUp = 2131296804;
        public static int toolbar = 2131296819;
        public static int txtView_bakhsh = 2131296831;
        public static int txtmessage = 2131296832;
        public static int txtpic = 2131296833;
        public static int txttoken = 2131296834;
        public static int viewPager = 2131296841;
        public static int view_line = 2131296842;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_add_bakhsh_to_bimarestan = 2131492892;
        public static int activity_add_bimar = 2131492893;
        public static int activity_add_karmand_bimarestan = 2131492894;
        public static int activity_add_member = 2131492895;
        public static int activity_add_naghsh = 2131492896;
        public static int activity_add_new_karmand = 2131492897;
        public static int activity_change_first_password = 2131492898;
        public static int activity_chat = 2131492899;
        public static int activity_chat_profile = 2131492900;
        public static int activity_edit_bimar = 2131492901;
        public static int activity_edit_karmand = 2131492902;
        public static int activity_images_profile = 2131492903;
        public static int activity_list_chats = 2131492904;
        public static int activity_login = 2131492905;
        public static int activity_main = 2131492906;
        public static int activity_push_pole = 2131492907;
        public static int activity_record_play = 2131492908;
        public static int activity_scan = 2131492909;
        public static int activity_show_image = 2131492910;
        public static int activity_show_qrcode = 2131492911;
        public static int activity_splash_screen = 2131492912;
        public static int activity_test = 2131492913;
        public static int dialog_check_bimar = 2131492930;
        public static int dialog_delete_message = 2131492931;
        public static int dialog_forget_password = 2131492932;
        public static int fragment_list_all_bimarestans = 2131492933;
        public static int fragment_send_image = 2131492934;
        public static int fragment_tab = 2131492935;
        public static int fragment_user_bimarestans = 2131492936;
        public static int fragmenttab = 2131492937;
        public static int item_chat_profile_members = 2131492938;
        public static int item_image = 2131492939;
        public static int item_recycler_add_member = 2131492940;
        public static int item_recycler_chat_list = 2131492941;
        public static int item_recycler_images_profile = 2131492942;
        public static int item_recycler_list_all_bimarestans = 2131492943;
        public static int item_recycler_list_bakhsh = 2131492944;
        public static int item_recycler_message = 2131492945;
        public static int left_item_layout = 2131492946;
        public static int messagetoolbar = 2131492966;
        public static int nav_header = 2131492999;
        public static int right_item_layout = 2131493006;

        private layout() {
        }
    }

    public static final class menu {
        public static int chat_menu = 2131623936;
        public static int nav_menu = 2131623937;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int add_bimar = 2131886107;
        public static int app_name = 2131886109;
        public static int hello_blank_fragment = 2131886128;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_DoctorAssistant = 2131951705;
        public static int Theme_DoctorAssistant = 2131952170;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;

        private xml() {
        }
    }

    private R() {
    }
}
