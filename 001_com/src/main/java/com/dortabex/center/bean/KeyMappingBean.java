package com.dortabex.center.bean;

import java.io.Serializable;

public class KeyMappingBean implements Serializable {
    private KeyMappingBean.KEYABean KEY_A;
    private KeyMappingBean.KEYBBean KEY_B;
    private KeyMappingBean.KEYDOWNBean KEY_DOWN;
    private KeyMappingBean.KEYL1Bean KEY_L1;
    private KeyMappingBean.KEYL2Bean KEY_L2;
    private KeyMappingBean.KEYLEFTBean KEY_LEFT;
    private KeyMappingBean.KEYR1Bean KEY_R1;
    private KeyMappingBean.KEYR2Bean KEY_R2;
    private KeyMappingBean.KEYRIGHTBean KEY_RIGHT;
    private KeyMappingBean.KEYSELECTBean KEY_SELECT;
    private KeyMappingBean.KEYTHUMBLBean KEY_THUMB_L;
    private KeyMappingBean.KEYTHUMBRBean KEY_THUMB_R;
    private KeyMappingBean.KEYUPBean KEY_UP;
    private KeyMappingBean.KEYXBean KEY_X;
    private KeyMappingBean.KEYYBean KEY_Y;
    private KeyMappingBean.ROCKERLEFTBean ROCKER_LEFT;
    private KeyMappingBean.ROCKERRIGHTBean ROCKER_RIGHT;
    private boolean isAfterColseShowSettingKey;
    private KeyMappingBean.TEAM_L1_A_BEAN team_l1_a_bean;
    private KeyMappingBean.TEAM_L1_B_BEAN team_l1_b_bean;
    private KeyMappingBean.TEAM_L1_X_BEAN team_l1_x_bean;
    private KeyMappingBean.TEAM_L1_Y_BEAN team_l1_y_bean;
    private KeyMappingBean.TEAM_L2_A_BEAN team_l2_a_bean;
    private KeyMappingBean.TEAM_L2_B_BEAN team_l2_b_bean;
    private KeyMappingBean.TEAM_L2_X_BEAN team_l2_x_bean;
    private KeyMappingBean.TEAM_L2_Y_BEAN team_l2_y_bean;
    private KeyMappingBean.TEAM_R1_A_BEAN team_r1_a_bean;
    private KeyMappingBean.TEAM_R1_B_BEAN team_r1_b_bean;
    private KeyMappingBean.TEAM_R1_X_BEAN team_r1_x_bean;
    private KeyMappingBean.TEAM_R1_Y_BEAN team_r1_y_bean;
    private KeyMappingBean.TEAM_R2_A_BEAN team_r2_a_bean;
    private KeyMappingBean.TEAM_R2_B_BEAN team_r2_b_bean;
    private KeyMappingBean.TEAM_R2_X_BEAN team_r2_x_bean;
    private KeyMappingBean.TEAM_R2_Y_BEAN team_r2_y_bean;

    public KeyMappingBean.KEYABean getKEY_A() {
        return KEY_A;
    }

    public KeyMappingBean.KEYBBean getKEY_B() {
        return KEY_B;
    }

    public KeyMappingBean.KEYDOWNBean getKEY_DOWN() {
        return KEY_DOWN;
    }

    public KeyMappingBean.KEYL1Bean getKEY_L1() {
        return KEY_L1;
    }

    public KeyMappingBean.KEYL2Bean getKEY_L2() {
        return KEY_L2;
    }

    public KeyMappingBean.KEYLEFTBean getKEY_LEFT() {
        return KEY_LEFT;
    }

    public KeyMappingBean.KEYR1Bean getKEY_R1() {
        return KEY_R1;
    }

    public KeyMappingBean.KEYR2Bean getKEY_R2() {
        return KEY_R2;
    }

    public KeyMappingBean.KEYRIGHTBean getKEY_RIGHT() {
        return KEY_RIGHT;
    }

    public KeyMappingBean.KEYSELECTBean getKEY_SELECT() {
        return KEY_SELECT;
    }

    public KeyMappingBean.KEYTHUMBLBean getKEY_THUMB_L() {
        return KEY_THUMB_L;
    }

    public KeyMappingBean.KEYTHUMBRBean getKEY_THUMB_R() {
        return KEY_THUMB_R;
    }

    public KeyMappingBean.KEYUPBean getKEY_UP() {
        return KEY_UP;
    }

    public KeyMappingBean.KEYXBean getKEY_X() {
        return KEY_X;
    }

    public KeyMappingBean.KEYYBean getKEY_Y() {
        return KEY_Y;
    }

    public KeyMappingBean.ROCKERLEFTBean getROCKER_LEFT() {
        return ROCKER_LEFT;
    }

    public KeyMappingBean.ROCKERRIGHTBean getROCKER_RIGHT() {
        return ROCKER_RIGHT;
    }

    public boolean isAfterColseShowSettingKey() {
        return isAfterColseShowSettingKey;
    }

    public KeyMappingBean.TEAM_L1_A_BEAN getTeam_l1_a_bean() {
        return team_l1_a_bean;
    }

    public KeyMappingBean.TEAM_L1_B_BEAN getTeam_l1_b_bean() {
        return team_l1_b_bean;
    }

    public KeyMappingBean.TEAM_L1_X_BEAN getTeam_l1_x_bean() {
        return team_l1_x_bean;
    }

    public KeyMappingBean.TEAM_L1_Y_BEAN getTeam_l1_y_bean() {
        return team_l1_y_bean;
    }

    public KeyMappingBean.TEAM_L2_A_BEAN getTeam_l2_a_bean() {
        return team_l2_a_bean;
    }

    public KeyMappingBean.TEAM_L2_B_BEAN getTeam_l2_b_bean() {
        return team_l2_b_bean;
    }

    public KeyMappingBean.TEAM_L2_X_BEAN getTeam_l2_x_bean() {
        return team_l2_x_bean;
    }

    public KeyMappingBean.TEAM_L2_Y_BEAN getTeam_l2_y_bean() {
        return team_l2_y_bean;
    }

    public KeyMappingBean.TEAM_R1_A_BEAN getTeam_r1_a_bean() {
        return team_r1_a_bean;
    }

    public KeyMappingBean.TEAM_R1_B_BEAN getTeam_r1_b_bean() {
        return team_r1_b_bean;
    }

    public KeyMappingBean.TEAM_R1_X_BEAN getTeam_r1_x_bean() {
        return team_r1_x_bean;
    }

    public KeyMappingBean.TEAM_R1_Y_BEAN getTeam_r1_y_bean() {
        return team_r1_y_bean;
    }

    public KeyMappingBean.TEAM_R2_A_BEAN getTeam_r2_a_bean() {
        return team_r2_a_bean;
    }

    public KeyMappingBean.TEAM_R2_B_BEAN getTeam_r2_b_bean() {
        return team_r2_b_bean;
    }

    public KeyMappingBean.TEAM_R2_X_BEAN getTeam_r2_x_bean() {
        return team_r2_x_bean;
    }

    public KeyMappingBean.TEAM_R2_Y_BEAN getTeam_r2_y_bean() {
        return team_r2_y_bean;
    }

    public static class KEYABean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYBBean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYDOWNBean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYL1Bean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYL2Bean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYLEFTBean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYR1Bean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYR2Bean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYRIGHTBean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYSELECTBean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYTHUMBLBean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYTHUMBRBean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYUPBean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYXBean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class KEYYBean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class ROCKERLEFTBean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class ROCKERRIGHTBean implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_L1_A_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_L1_B_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_L1_X_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_L1_Y_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_L2_A_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_L2_B_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_L2_X_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_L2_Y_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_R1_A_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_R1_B_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_R1_X_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_R1_Y_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_R2_A_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_R2_B_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_R2_X_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class TEAM_R2_Y_BEAN implements Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
