package citizen12.quarters;

public final class R {
    public static final class attr {
        public static final int backgroundColor = 0x7f010000;
        public static final int keywords = 0x7f010003;
        public static final int primaryTextColor = 0x7f010001;
        public static final int refreshInterval = 0x7f010004;
        public static final int secondaryTextColor = 0x7f010002;
    }
    public static final class drawable {
        public static final int icon = 0x7f020000;
        public static final int startup = 0x7f020001;
    }
    public static final class id {
        public static final int ad = 0x7f050001;
        public static final int glSurface = 0x7f050000;
    }
    public static final class layout {
        public static final int main = 0x7f030000;
        public static final int styles = 0x7f030001;
    }
    public static final class raw {
        public static final int ahh = 0x7f040000;
        public static final int ambiance = 0x7f040001;
        public static final int awesome = 0x7f040002;
        public static final int awoo = 0x7f040003;
        public static final int blind = 0x7f040004;
        public static final int boing = 0x7f040005;
        public static final int burp1 = 0x7f040006;
        public static final int burp2 = 0x7f040007;
        public static final int burp3 = 0x7f040008;
        public static final int cleanshot = 0x7f040009;
        public static final int clink_off_glass_1 = 0x7f04000a;
        public static final int clink_off_glass_2 = 0x7f04000b;
        public static final int clink_off_glass_3 = 0x7f04000c;
        public static final int clink_off_glass_4 = 0x7f04000d;
        public static final int dedunk = 0x7f04000e;
        public static final int dentthetable = 0x7f04000f;
        public static final int donttellme = 0x7f040010;
        public static final int drumroll = 0x7f040011;
        public static final int fart1 = 0x7f040012;
        public static final int fart2 = 0x7f040013;
        public static final int finally_ = 0x7f040014;
        public static final int flush = 0x7f040015;
        public static final int glenrock = 0x7f040016;
        public static final int gohome = 0x7f040017;
        public static final int gong = 0x7f040018;
        public static final int hello = 0x7f040019;
        public static final int heyidiot = 0x7f04001a;
        public static final int heyidiot_german = 0x7f04001b;
        public static final int hurts = 0x7f04001c;
        public static final int iknowhow_german = 0x7f04001d;
        public static final int iveneverseen = 0x7f04001e;
        public static final int knock = 0x7f04001f;
        public static final int madeit = 0x7f040020;
        public static final int missed_shot = 0x7f040021;
        public static final int mymother = 0x7f040022;
        public static final int ohyeah = 0x7f040023;
        public static final int ohyeah_german = 0x7f040024;
        public static final int opencan = 0x7f040025;
        public static final int painful = 0x7f040026;
        public static final int quarter_hits_table1 = 0x7f040027;
        public static final int quarter_hits_table2 = 0x7f040028;
        public static final int quarter_hits_table3 = 0x7f040029;
        public static final int quarter_hits_table4 = 0x7f04002a;
        public static final int rimshot = 0x7f04002b;
        public static final int serious = 0x7f04002c;
        public static final int shot_made = 0x7f04002d;
        public static final int splash1 = 0x7f04002e;
        public static final int splash2 = 0x7f04002f;
        public static final int thatwaystupid = 0x7f040030;
        public static final int thisispainful_german = 0x7f040031;
        public static final int whatever = 0x7f040032;
        public static final int whatimtalking = 0x7f040033;
        public static final int yeah = 0x7f040034;
        public static final int youarebad = 0x7f040035;
        public static final int youbelosing = 0x7f040036;
        public static final int yourekidding = 0x7f040037;
        public static final int yousuck = 0x7f040038;
        public static final int youwontget_german = 0x7f040039;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
    }
    public static final class style {
        public static final int Theme_NoBackground = 0x7f070000;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }
}
