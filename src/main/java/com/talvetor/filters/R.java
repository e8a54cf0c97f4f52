package com.talvetor.filters;

public final class R {

    public static final class raw {
        public static final int inkblue = 2131099649;
        public static final int london = 2131099651;
        public static final int lonely = 2131099652;
        public static final int moment = 2131099653;
        public static final int oldphoto = 2131099654;
        public static final int one_love = 2131099655;
        public static final int pink_thick = 2131099656;
        public static final int pink_thin = 2131099657;
    }

    public static final class drawable {

        public static final int lookup_amatorka = 2130837673;
        public static final int overlay_map;
        public static final int inkwell_map;
        public static final int sierra_vignette;
        public static final int edge_burn;
        public static final int walden_map;
        public static final int hudson_map;
        public static final int toaster_metal;
        public static final int toaster_color_shift;
        public static final int toaster_curves;
        public static final int earlybird_blowout;
        public static final int hefe_map;
        public static final int soft_light;
        public static final int hudson_background;
        public static final int earlybird_map;
        public static final int toaster_overlay_map_warm;
        public static final int sutro_edge_burn;
        public static final int earlybird_overlay_map;
        public static final int kelvin_map;
        public static final int hefe_metal;
        public static final int sutro_metal;
        public static final int nashville_map;
        public static final int brannan_blowout;
        public static final int xpro_map;
        public static final int brannan_process;
        public static final int blackboard;
        public static final int lomo_map;
        public static final int sierra_map;
        public static final int hefe_gradient_map;
        public static final int amaro_map;
        public static final int rise_map;
        public static final int brannan_luma;
        public static final int sutro_curves;
        public static final int brannan_screen;
        public static final int hefe_soft_light;
        public static final int earlybird_curves;
        public static final int toaster_soft_light;
        public static final int brannan_contrast;
        public static final int valencia_map;
        public static final int valencia_gradient_map;
        public static final int vignette_map;
        public static final int nmap;
        public static final int nblowout;

        static {
            overlay_map = 2130837677;
            inkwell_map = 2130837667;
            sierra_vignette = 2130837686;
            edge_burn = 2130837636;
            walden_map = 2130837702;
            hudson_map = 2130837650;
            toaster_metal = 2130837695;
            toaster_color_shift = 2130837693;
            toaster_curves = 2130837694;
            earlybird_blowout = 2130837632;
            hefe_map = 2130837646;
            soft_light = 2130837688;
            hudson_background = 2130837649;
            earlybird_map = 2130837634;
            toaster_overlay_map_warm = 2130837696;
            sutro_edge_burn = 2130837691;
            earlybird_overlay_map = 2130837635;
            kelvin_map = 2130837668;
            hefe_metal = 2130837647;
            sutro_metal = 2130837692;
            nashville_map = 2130837674;
            brannan_blowout = 2130837581;
            xpro_map = 2130837704;
            brannan_process = 2130837584;
            blackboard = 2130837579;
            lomo_map = 2130837672;
            sierra_map = 2130837685;
            hefe_gradient_map = 2130837645;
            amaro_map = 2130837576;
            rise_map = 2130837683;
            brannan_luma = 2130837583;
            sutro_curves = 2130837690;
            brannan_screen = 2130837585;
            hefe_soft_light = 2130837648;
            earlybird_curves = 2130837633;
            toaster_soft_light = 2130837697;
            brannan_contrast = 2130837582;
            valencia_map = 2130837700;
            valencia_gradient_map = 2130837699;
            vignette_map = 2130837701;
            nmap = 2130837676;
            nblowout = 2130837675;
        }
    }
}
