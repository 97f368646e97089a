package com.belveria.customnotif;

public final class R {
    private R(){}
    public static final class drawable {
        private drawable(){}
        public static int can_solve_col = 2131231065;
        public static int can_solve_exp = 2131231066;
        public static int can_solve_icon = 2131231067;
        public static int climb_lb_exp = 2131231075;
        public static int climb_lb_icon = 2131231076;
        public static int daily_rewards_col = 2131231120;
        public static int daily_rewards_exp = 2131231121;
        public static int daily_rewards_icon = 2131231122;
        public static int duels_unlocked_exp = 2131231142;
        public static int duels_unlocked_icon = 2131231143;
        public static int escape_reality_col = 2131231145;
        public static int escape_reality_exp = 2131231146;
        public static int escape_reality_icon = 2131231147;
        public static int hot_streak_col = 2131231245;
        public static int hot_streak_exp = 2131231246;
        public static int hot_streak_icon = 2131231247;
        public static int little_time_exp = 2131231313;
        public static int little_time_icon = 2131231314;
        public static int miss_you_col = 2131231491;
        public static int miss_you_exp = 2131231492;
        public static int new_week_exp = 2131231641;
        public static int new_week_icon = 2131231642;
        public static int opponents_await_col = 2131231658;
        public static int opponents_await_exp = 2131231659;
        public static int opponents_await_icon = 2131231660;
        public static int slipping_down_exp = 2131231663;
        public static int slipping_down_icon = 2131231664;
        public static int time_up_col = 2131231668;
        public static int time_up_exp = 2131231669;
        public static int time_up_icon = 2131231670;
    }
    public static final class id {
        private id(){}
        public static int notification_body = 2131362871;
        public static int notification_image = 2131362872;
        public static int notification_title = 2131362875;
    }
    public static final class layout {
        private layout(){}
        public static int notif_6_collapsed = 2131558830;
        public static int notif_6_expanded = 2131558831;
        public static int test_layout_2 = 2131558868;
        public static int test_layout_og = 2131558869;
    }
}
