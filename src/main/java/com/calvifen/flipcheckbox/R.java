package com.calvifen.flipcheckbox;

public final class R {
    public static final class anim {
        public static final int grow_from_middle = 2130968593;
        public static final int scale = 2130968596;
        public static final int shrink_to_middle = 2130968598;
    }
    public static final class attr {
        public static final int checked = 2130771973;
        public static final int flipAnimationDuration = 2130771977;
        public static final int frontLayout = 2130771978;
        public static final int inAnimation = 2130771975;
        public static final int outAnimation = 2130771976;
        public static final int rearAcceptImage = 2130771980;
        public static final int rearColor = 2130771979;
        public static final int showAcceptImage = 2130771981;
        public static final int showAnimations = 2130771974;
    }
    public static final class color {
        public static final int fcb__front_color = 2131165184;
    }
    public static final class dimen {
        public static final int fcb__rear_accept_image_padding = 2131230720;
    }
    public static final class drawable {
        public static final int circle_back = 2130837615;
        public static final int fcb__rear_color = 2130837908;
        public static final int ic_action_accept = 2130837786;
    }
    public static final class id {
        public static final int include_back = 2131427655;
        public static final int include_front = 2131427654;
        public static final int iv__card_back__accept = 2131428016;
        public static final int viewFlipper = 2131427653;
    }
    public static final class layout {
        public static final int flipcheckbox_view = 2130903112;
        public static final int simple_card_back = 2130903185;
        public static final int simple_card_front = 2130903186;
    }
    public static final class styleable {
        public static final int FlipCheckBox_checked = 0;
        public static final int FlipCheckBox_flipAnimationDuration = 4;
        public static final int FlipCheckBox_frontLayout = 5;
        public static final int FlipCheckBox_inAnimation = 2;
        public static final int[] FlipCheckBox = {
                R.attr.checked, R.attr.showAnimations, R.attr.inAnimation,
                R.attr.outAnimation, R.attr.flipAnimationDuration, R.attr.frontLayout,
                R.attr.rearColor, R.attr.rearAcceptImage, R.attr.showAcceptImage
        };
        public static final int FlipCheckBox_outAnimation = 3;
        public static final int FlipCheckBox_rearAcceptImage = 7;
        public static final int FlipCheckBox_rearColor = 6;
        public static final int FlipCheckBox_showAcceptImage = 8;
        public static final int FlipCheckBox_showAnimations = 1;
    }
}
