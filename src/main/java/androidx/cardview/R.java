package androidx.cardview;

public final class R {

    public static final class attr {
        public static final int cardBackgroundColor = 2130968716;
        public static final int cardCornerRadius = 2130968717;
        public static final int cardElevation = 2130968718;
        public static final int cardMaxElevation = 2130968720;
        public static final int cardPreventCornerOverlap = 2130968721;
        public static final int cardUseCompatPadding = 2130968722;
        public static final int cardViewStyle = 2130968723;
        public static final int contentPadding = 2130968816;
        public static final int contentPaddingBottom = 2130968817;
        public static final int contentPaddingLeft = 2130968819;
        public static final int contentPaddingRight = 2130968820;
        public static final int contentPaddingTop = 2130968822;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099775;
        public static final int cardview_light_background = 2131099776;
        public static final int cardview_shadow_end_color = 2131099777;
        public static final int cardview_shadow_start_color = 2131099778;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165266;
        public static final int cardview_default_elevation = 2131165267;
        public static final int cardview_default_radius = 2131165268;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2131886102;
        public static final int CardView = 2131886315;
        public static final int CardView_Dark = 2131886316;
        public static final int CardView_Light = 2131886317;

        private style() {
        }
    }

    private R() {
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        public static final int[] CardView = {16843071, 16843072, R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap, R.attr.cardUseCompatPadding, R.attr.contentPadding, R.attr.contentPaddingBottom, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop};

        private styleable() {
        }
    }
}
