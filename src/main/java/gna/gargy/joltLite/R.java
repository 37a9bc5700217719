package gna.gargy.joltLite;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_background=0x7f020000;
        public static final int btn_toggle=0x7f020001;
        public static final int ic_menu_help=0x7f020002;
        public static final int ic_menu_info_details=0x7f020003;
        public static final int ic_menu_money=0x7f020004;
        public static final int ic_menu_money2=0x7f020005;
        public static final int ic_menu_share=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int logo=0x7f020008;
        public static final int open_file=0x7f020009;
        public static final int sd_toggle=0x7f02000a;
        public static final int sdgreen=0x7f02000b;
        public static final int sdgreendisabled=0x7f02000c;
        public static final int sdgreenfocus=0x7f02000d;
        public static final int sdred=0x7f02000e;
        public static final int sdreddisabled=0x7f02000f;
        public static final int sdredfocus=0x7f020010;
        public static final int seekbar=0x7f020011;
        public static final int spinneritem=0x7f020012;
        public static final int start=0x7f020013;
        public static final int startfocus=0x7f020014;
        public static final int stop=0x7f020015;
        public static final int stopfocus=0x7f020016;
        public static final int stripe=0x7f020017;
        public static final int transpgrad=0x7f020018;
    }
    public static final class id {
        public static final int EditText1=0x7f080017;
        public static final int LinearLayout01=0x7f08000b;
        public static final int LinearLayout11=0x7f08001e;
        public static final int TextView01=0x7f08000e;
        public static final int TextView02=0x7f08000d;
        public static final int TextView12=0x7f080020;
        public static final int TextView4=0x7f080011;
        public static final int TvSens=0x7f080007;
        public static final int about=0x7f080029;
        public static final int armDelayBar=0x7f08001f;
        public static final int checkBox1=0x7f08001a;
        public static final int checkBox2=0x7f08001b;
        public static final int chkAutoClose=0x7f08001c;
        public static final int delayBar=0x7f08000c;
        public static final int donate=0x7f08002a;
        public static final int help=0x7f080027;
        public static final int helpRoot=0x7f080000;
        public static final int imageButton1=0x7f080018;
        public static final int imageView1=0x7f080003;
        public static final int linearLayout1=0x7f080008;
        public static final int linearLayout2=0x7f08000f;
        public static final int linearLayout3=0x7f080006;
        public static final int linearLayout4=0x7f080013;
        public static final int linearLayout5=0x7f080005;
        public static final int linearLayout6=0x7f080016;
        public static final int linearLayout7=0x7f080019;
        public static final int linearLayoutAd=0x7f080021;
        public static final int relativeLayout1=0x7f080002;
        public static final int scrollView003=0x7f080024;
        public static final int scrollView1=0x7f080004;
        public static final int sensBar=0x7f080009;
        public static final int share=0x7f080028;
        public static final int spinner1=0x7f080015;
        public static final int textView1=0x7f080001;
        public static final int textView2=0x7f080026;
        public static final int toggleButton1=0x7f080022;
        public static final int toggleButton2=0x7f080014;
        public static final int tvArmDelay=0x7f08001d;
        public static final int tvDelay=0x7f08000a;
        public static final int tvSound=0x7f080012;
        public static final int volume=0x7f080010;
        public static final int whatsnewFooter=0x7f080023;
        public static final int whatsnewRoot=0x7f080025;
    }
    public static final class layout {
        public static final int help=0x7f030000;
        public static final int main=0x7f030001;
        public static final int whatsnew=0x7f030002;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class raw {
        public static final int alarm=0x7f040000;
        public static final int belch=0x7f040001;
        public static final int burp=0x7f040002;
        public static final int car_alarm=0x7f040003;
        public static final int coins=0x7f040004;
        public static final int fart_long=0x7f040005;
        public static final int fart_sort=0x7f040006;
        public static final int glass_break=0x7f040007;
        public static final int liquid=0x7f040008;
        public static final int moaning=0x7f040009;
        public static final int paper_rip=0x7f04000a;
        public static final int phone_calling=0x7f04000b;
        public static final int robbery=0x7f04000c;
        public static final int satisfaction=0x7f04000d;
        public static final int scratch=0x7f04000e;
        public static final int scream=0x7f04000f;
        public static final int siren=0x7f040010;
        public static final int smoke_detector=0x7f040011;
        public static final int sneeze=0x7f040012;
    }
    public static final class string {
        public static final int about=0x7f050006;
        public static final int app_name=0x7f050004;
        public static final int hello=0x7f050003;
        public static final int help_message=0x7f050001;
        public static final int help_ok=0x7f050002;
        public static final int help_title=0x7f050000;
        public static final int select=0x7f050005;
        public static final int share_body=0x7f050008;
        public static final int share_body_amazon=0x7f050009;
        public static final int share_subject=0x7f050007;
        public static final int whatsnew_donate=0x7f05000c;
        public static final int whatsnew_message=0x7f05000b;
        public static final int whatsnew_title=0x7f05000a;
    }
    public static final class style {
        public static final int GradientSeekbar=0x7f060003;
        public static final int TransparentExpandableListView=0x7f060002;
        public static final int TransparentListView=0x7f060001;
        public static final int app_theme=0x7f060000;
    }
}
