package com.icbc.signpaysdk;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int alipay = 2131558458;

        public static final int btn_back = 2131558460;

        public static final int btn_dopay = 2131558461;

        public static final int net_errormsg = 2131558510;

        public static final int payway = 2131558514;

        public static final int title_paymode = 2131558526;

        public static final int wxpay = 2131558532;

    }

    public static final class drawable {
        private drawable() {
        }

        public static final int alilogo = 2131099735;

        public static final int ic_launcher = 2131099748;

        public static final int icbcdesp = 2131099751;

        public static final int icbclogo = 2131099752;

        public static final int navbar_btn_arrow = 2131099759;

        public static final int navbar_btn_arrow_press = 2131099760;

        public static final int radioselected = 2131099775;

        public static final int radiounselected = 2131099776;

        public static final int selector_button_red_bg = 2131099780;

        public static final int selector_navbar_btn_arrow = 2131099781;

        public static final int selector_navbar_text = 2131099782;

        public static final int shape_navbar_bg = 2131099784;

        public static final int shopicon = 2131099788;

        public static final int wxlogo = 2131099797;

    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_submit_order_layout = 2131296295;

        public static final int dialog_loading = 2131296314;

    }

    public static final class style {
        private style() {
        }

        public static final int ICBCLine = 2131624101;

        public static final int NavBar = 2131624102;

        public static final int NavBarLeftBtn = 2131624103;

        public static final int NavBarTitle = 2131624104;

        public static final int dialog_fullscreen = 2131624298;

    }

    public static final class color {
        private color() {
        }

        public static final int epay_transparent = 2130968643;

    }

    public static final class id {
        private id() {
        }

        public static final int btn_back = 2131165262;

        public static final int btn_next = 2131165267;

        public static final int iv_alilogo = 2131165422;

        public static final int iv_alipay_checked = 2131165423;

        public static final int iv_alipay_unchecked = 2131165424;

        public static final int iv_icbclogo = 2131165427;

        public static final int iv_icbcpay_checked = 2131165428;

        public static final int iv_icbcpay_unchecked = 2131165429;

        public static final int iv_shopicon = 2131165430;

        public static final int iv_wxpay_checked = 2131165431;

        public static final int iv_wxpay_unchecked = 2131165432;

        public static final int menu_title = 2131165449;

        public static final int rl_alipay = 2131165485;

        public static final int rl_icbcpay = 2131165486;

        public static final int rl_orderdetial = 2131165487;

        public static final int rl_shopinfo = 2131165488;

        public static final int rl_wxpay = 2131165490;

        public static final int tv_bottomline = 2131165578;

        public static final int tv_firstline = 2131165583;

        public static final int tv_orderamount = 2131165587;

        public static final int tv_secondline = 2131165590;

        public static final int tv_shopname = 2131165591;

        public static final int tv_thirdline = 2131165592;

        public static final int custom_title_layout = 2131165355;
    }

    public static final class xml {
        public static final int file_paths = 2131755010;

        private xml() {
        }
    }


}
