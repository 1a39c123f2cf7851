/*
 * Maps an integer id to a new fragment instance through one switch in a shared factory. Callers
 * get the single instance from getInstance and pass an id; an id with no case yields null. Some
 * ids lead to the same fragment type, and two ids build the same class with different arguments.
 */
package com.dortabex.center.ui.fragment;

import com.dortabex.center.ui.fragment.base.BaseFragment;

public class FragmentFactory {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static FragmentFactory sInstance = new FragmentFactory();

    public static FragmentFactory getInstance() {
        return sInstance;
    }

    /**
     * Private so getInstance is the only way to reach the factory.
     */
    private FragmentFactory() {

    }

    /**
     * Ids are written in hex and are not consecutive: 0x1009 is 4105 but 0x1010 is 4112, and
     * values such as 0x1013 or 0x1018 have no case, so nothing can be computed from an id's
     * position.
     */
    public BaseFragment createFragment(int id) {
        // Stays null when no case matches, so callers must handle null.
        BaseFragment fragment = null;
        switch (id) {
            case 0x1002:
                // Each case calls a factory method on the target class and stops at break; no case
                // falls through.
                fragment = LoginFragment.newInstance();
                break;
            case 0x1003:
                fragment = RegisterFragment.newInstance();
                break;
            case 0x1004:
                fragment = ModifyInfoFragment.newInstance();
                break;
            case 0x1005:
                fragment = SettingFragment.newInstance();
                break;
            case 0x1006:
                fragment = RobotChatFragment.newInstance();
                break;
            case 0x1007:
                fragment = FindPwdFragment2.newInstance();
                break;
            case 0x1008:
                fragment = FindPwdFragment.newInstance();
                break;
            case 0x1009:
                fragment = DownloadListFragment.newInstance();
                break;
            case 0x1010:
                // Same class as 0x1034; both ids build a ShuoyouFragment2.
                fragment = ShuoyouFragment2.newInstance();
                break;
            case 0x1011:
                fragment = SearchFragment.newInstance();
                break;
            case 0x1012:
                fragment = SearchResultFragment.newInstance();
                break;
            case 0x1014:
                fragment = GameDetailFragment.newInstance();
                break;
            case 0x1015:
                fragment = JoystickDevListFragment.newInstance();
                break;
            case 0x1016:
                fragment = BluetoothScanFragment.newInstance();
                break;
            case 0x1017:
                fragment = TopicListFragment.newInstance();
                break;
            case 0x1019:
                fragment = TopicDetailFragment.newInstance();
                break;
            case 0x1020:
                fragment = ConnectDetailFragment.newInstance();
                break;
            case 0x1021:
                // 0x1021 and 0x1022 build the same class, told apart only by the "left" or "right"
                // argument.
                fragment = RockerSetFragment.newInstance("left");
                break;
            case 0x1022:
                fragment = RockerSetFragment.newInstance("right");
                break;
            case 0x1023:
                fragment = KeypadVibrationFragment.newInstance();
                break;
            case 0x1024:
                fragment = CommentListFragment.newInstance();
                break;
            case 0x1025:
                fragment = CommentEditFragment.newInstance();
                break;
            case 0x1026:
                fragment = CommentReplyFragment2.newInstance();
                break;
            case 0x1028:
                fragment = SelfUpdateFragment.newInstance();
                break;
            case 0x1029:
                // Same class as 0x1038; both ids build a FeedbackFragment.
                fragment = FeedbackFragment.newInstance();
                break;
            case 0x1034:
                fragment = ShuoyouFragment2.newInstance();
                break;
            case 0x1035:
                // Uses getInstance rather than newInstance, so whether a fresh fragment comes back
                // depends on that method.
                fragment = SetBindingModelFragment.getInstance();
                break;
            case 0x1037:
                fragment = LanguageSettingFragment.newInstance();
                break;
            case 0x1038:
                fragment = FeedbackFragment.newInstance();
                break;
            case 0x1042:
                fragment = LocalGameSearchFragment.newInstance();
                break;
            case 0x1045:
                fragment = TtkdCoinFragment.newInstance();
                break;
            case 0x1046:
                fragment = VideoTagFragment.newInstance();
                break;
            case 0x1047:
                fragment = CommentReplyFragment.newInstance();
                break;
            case 0x1048:
                // Same class as 0x1097.
                fragment = CoinDetailFragment.newInstance();
                break;
            case 0x1049:
                fragment = CollectFragment.newInstance();
                break;
            case 0x1050:
                // Same class as 0x1093; both build a GameDetailInfoFragment.
                fragment = GameDetailInfoFragment.newInstance();
                break;
            case 0x1054:
                // Same class as 0x1073; both build a DownloadManagerFragment.
                fragment = DownloadManagerFragment.newInstance();
                break;
            case 0x1056:
                fragment = FaqFragment.newInstance();
                break;
            case 0x1057:
                fragment = DfuAllFragment.newInstance();
                break;
            case 0x1058:
                fragment = LocalKeyMappingFragment.newInstance();
                break;
            case 0x1059:
                fragment = CloudKeyMappingFragment.newInstance();
                break;
            case 0x1060:
                fragment = BluetoothScanDoubtFragment.newInstance();
                break;
            case 0x1061:
                // Same class as 0x1086; both build a SelectDeviceTypeFragment.
                fragment = SelectDeviceTypeFragment.newInstance();
                break;
            case 0x1063:
                fragment = SpecialAreaFragment.newInstance();
                break;
            case 0x1064:
                // Same class as 0x1096; both build an UploadLogFragment.
                fragment = UploadLogFragment.newInstance();
                break;
            case 0x1065:
                fragment = BindModelFragment.newInstance();
                break;
            case 0x1066:
                fragment = OtherDeviceUpdateFragment.newInstance();
                break;
            case 0x1067:
                fragment = MessageFragment.newInstance();
                break;
            case 0x1070:
                fragment = DfuManualFragment.newInstance();
                break;
            case 0x1071:
                fragment = RankTabFragment.newInstance();
                break;
            case 0x1072:
                fragment = CommonGamePageFragment.newInstance();
                break;
            case 0x1073:
                fragment = DownloadManagerFragment.newInstance();
                break;
            case 0x1074:
                fragment = MyGameFragment.newInstance();
                break;
            case 0x1076:
                fragment = ShoppingMallFragment.newInstance();
                break;
            case 0x1077:
                fragment =ShoppingMallFragment2.newInstance();
                break;
            case 0x1078:
                fragment = AddGameFragment.newInstance();
                break;
            case 0x1079:
                fragment = RockerMoreSetFragment.newInstance();
                break;
            case 0x1080:
                fragment = DeleteUserOneFragment.newInstance();
                break;
            case 0x1081:
                fragment = LampLightSetFragment.newInstance();
                break;
            case 0x1082:
                fragment = AppUpdateFragment.newInstance();
                break;
            case 0x1083:
                fragment = DeleteUserTwoFragment.newInstance();
                break;
            case 0x1084:
                fragment = MyDeviceFragment.newInstance();
                break;
            case 0x1085:
                fragment = FirstActivateTutorialFragment.newInstance();
                break;
            case 0x1086:
                fragment = SelectDeviceTypeFragment.newInstance();
                break;
            case 0x1087:
                fragment = PrizesRecordFragment.newInstance();
                break;
            case 0x1088:
                fragment = PrizesSucceedFragment.newInstance();
                break;
            case 0x1089:
                // Built here with no arguments, unlike the copy FollowMainFragment creates with
                // requestType and userId.
                fragment = UserFollowListFragment.newInstance();
                break;
            case 0x1090:
                fragment = UserLikeListFragment.newInstance();
                break;
            case 0x1091:
                fragment = KinectSettingFragment.newInstance();
                break;
            case 0x1092:
                fragment = KeyboardFragment.newInstance();
                break;
            case 0x1093:
                fragment = GameDetailInfoFragment.newInstance();
                break;
            case 0x1094:
                fragment = DfuManualFragment2.newInstance();
                break;
            case 0x1095:
                fragment = KeyPositionSpecialPostFragment.newInstance();
                break;
            case 0x1096:
                fragment = UploadLogFragment.newInstance();
                break;
            case 0x1097:
                fragment = CoinDetailFragment.newInstance();
                break;
            case 0x1111:
                // 0x1111 breaks the 0x10xx pattern of the other ids; it builds the two-tab follow
                // screen.
                fragment = FollowMainFragment.newInstance();
                break;
            // Unknown ids fall here and leave fragment null.
            default:
                break;
        }
        // A new instance per call for the newInstance cases, so callers never share a fragment
        // through this method.
        return fragment;
    }
}
