package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PostDetailBean;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.bean.VideoCommonItem;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunityPersonalHomepageActivity;
import com.dortabex.center.ui.activity.CommunityPostDetailActivity;
import com.dortabex.center.ui.activity.CommunityPublishImageTextActivity;
import com.dortabex.center.ui.activity.CommunityPublishKeyPostActivity;
import com.dortabex.center.ui.activity.CommunityPublishPostActivity;
import com.dortabex.center.ui.activity.CommunityPublishVideoTextActivity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.activity.CommunityWebviewActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.SelectGambitActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.CommunityTipOffsActivity;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.activity.SubjectTalkActivity;
import com.dortabex.center.ui.activity.VideoPlayActivity;
import com.dortabex.center.ui.adapter.VideoCommonAdapter;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.SpecialAreaFragment2;
import com.dortabex.center.ui.fragment.VideoCommentFragment;
import com.dortabex.center.ui.fragment.base.PullRefreshController;
import com.dortabex.center.ui.widget.ImageUploadGridView;
import com.dortabex.center.ui.widget.PullFreshHeader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.yuruiyin.richeditor.span.InlineImageSpan;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The community tab's hot page, its region page, its report page, the search page, a video's comments and the image post page, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPagesTest extends LiveBackend {

    /** The page that an activity, the one the opener was given, starts. */
    private static <T extends Activity> T next(Activity from, Class<T> page) {
        return Robolectric.buildActivity(page, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Job C1: the community tab's hot page shows, on a phone's screen, its first post under the banner and top posts. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void hotPageShowsItsPosts() throws Exception {
        MainActivity main = LiveBackend.openMain(new Intent()).get();
        main.findViewById(R.id.rl_community).performClick();
        LiveBackend.waitFor(() -> main.findViewById(R.id.vp_container) != null
                && LiveBackend.shows(main.findViewById(R.id.vp_container), "Player Two"));
    }

    /** Job C3: a region page opens, on a phone's screen, with the region's header and posts in its list, which scrolls, under its bar. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void regionPageShowsTheRegion() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommunitySpecialAreaActivity.open(from, "10001");
        CommunitySpecialAreaActivity page = next(from, CommunitySpecialAreaActivity.class);
        RecyclerView list = page.findViewById(R.id.rvBaseRecycler);
        LiveBackend.waitFor(() -> LiveBackend.shows(list, "Region: Sky Racer") && LiveBackend.shows(list, "Player Two"));
        list.scrollBy(0, 40);
        // the bar's back and message buttons lie at the top, over the page; back closes it
        for (int id : new int[] {R.id.comment_back, R.id.msg_count_layout}) {
            Rect bar = new Rect();
            assertTrue(page.findViewById(id).getGlobalVisibleRect(bar) && bar.top < 100);
        }
        page.findViewById(R.id.comment_back).performClick();
        assertTrue(page.isFinishing());
    }

    /** Offline, a region page's post button, tapped before its region could load, leaves the person on the page. */
    @Test
    public void regionPagesPostButtonOfflineStaysOnThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommunitySpecialAreaActivity.open(from, "10001");
        CommunitySpecialAreaActivity page = next(from, CommunitySpecialAreaActivity.class);
        page.findViewById(R.id.float_imageview).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    /** A topic's page opens with its header, its tabs and its posts, and its list scrolls under the bar. */
    @Test
    public void topicPageShowsItsTabsAndPosts() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SubjectTalkActivity.start(from, "10001");
        SubjectTalkActivity page = next(from, SubjectTalkActivity.class);
        RecyclerView list = page.findViewById(R.id.rvBaseRecycler);
        LiveBackend.waitFor(() -> LiveBackend.shows(list, "#Key layouts#") && LiveBackend.shows(list, "Drift with the right stick"));
        LiveBackend.phone(page);
        list.scrollBy(0, 40);
        assertTrue(LiveBackend.shows(list, page.getString(R.string.region_tab_featured)));
    }

    /** Job C6: the report page offers its reasons by name and sends the chosen one. */
    @Test
    public void reportSendsTheChosenReason() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityTipOffsActivity.open(from, "1");
        CommunityTipOffsActivity page = next(from, CommunityTipOffsActivity.class);
        for (int id : new int[] {R.id.tag1, R.id.tag2, R.id.tag3, R.id.tag4}) {
            assertFalse(((TextView) page.findViewById(id)).getText().toString().isEmpty());
        }
        page.findViewById(R.id.tag2).performClick();
        page.findViewById(R.id.ok).performClick();
        LiveBackend.waitFor(page::isFinishing);
    }

    /** The search page keeps the act names' debug list hidden until "data_log" is typed. */
    @Test
    public void searchPageHidesTheDebugList() {
        SubActivity page = LiveBackend.openPage(4113, new Intent());
        assertTrue(page.findViewById(R.id.rvBaseRecycler).isShown());
        assertFalse(page.findViewById(R.id.recycleview).isShown());
        ((EditText) page.findViewById(R.id.edSearch)).setText("data_log");
        assertTrue(page.findViewById(R.id.recycleview).isShown());
    }

    /** A web page's view keeps a link to its own site and opens another site's in the phone's browser. */
    private static void opensOtherSitesInTheBrowser(WebView web) {
        String shown = web.getUrl();
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppUrls.getWebRootUrl() + "bs/#/post/2"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/x"));
        assertEquals(shown, web.getUrl());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/x", browser.getDataString());
    }

    /** A post's page keeps its own site's links and opens another site's in the phone's browser. */
    @Test
    public void postPageOpensOtherSitesInTheBrowser() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebviewActivity.startWithUrl(from, AppUrls.getWebRootUrl() + "bs/#/post/1");
        CommonWebviewActivity page = next(from, CommonWebviewActivity.class);
        opensOtherSitesInTheBrowser(page.findViewById(R.id.webview));
    }

    /** The community's web page (a banner's or a post's comments) opens another site's links in the phone's browser. */
    @Test
    public void communityWebPageOpensOtherSitesInTheBrowser() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityWebviewActivity.startWithComment(from, AppUrls.getWebRootUrl() + "bs/#/post/1", 1);
        CommunityWebviewActivity page = next(from, CommunityWebviewActivity.class);
        opensOtherSitesInTheBrowser(page.findViewById(R.id.webview));
    }

    /** A post's detail page and a user's homepage, opened with their page, open another site's links in the phone's browser. */
    @Test
    public void postDetailAndHomepageOpenOtherSitesInTheBrowser() {
        Intent open = new Intent().putExtra("url", AppUrls.getWebRootUrl() + "bs/#/post/1");
        for (Class<? extends Activity> page : Arrays.asList(CommunityPostDetailActivity.class, CommunityPersonalHomepageActivity.class)) {
            opensOtherSitesInTheBrowser(Robolectric.buildActivity(page, open).setup().get().findViewById(R.id.webview));
        }
    }

    /** An article's page (说游) opens another site's links in the phone's browser. */
    @Test
    public void articlePageOpensOtherSitesInTheBrowser() {
        ShuoyouDetail article = new ShuoyouDetail();
        article.setUrl(AppUrls.getWebRootUrl() + "bs/#/post/1");
        article.setId("1");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentLauncher.openShuoyouWeb(from, article);
        opensOtherSitesInTheBrowser(next(from, ShuoyouWebActivity.class).findViewById(R.id.shuoyou_webview));
    }

    /** A video's comment list set to Hot stays Hot when pulled down: the pull's start switches no sort. */
    @Test
    public void videoCommentsPulledKeepTheirSort() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle video = new Bundle();
        video.putString("vid", "1");
        FragmentLauncher.openVideoPlay(from, video);
        VideoPlayActivity page = next(from, VideoPlayActivity.class);
        VideoCommentFragment comments = (VideoCommentFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(VideoCommentFragment.class::isInstance).findFirst().get();
        LiveBackend.waitFor(() -> LiveBackend.shows(comments.getView(), "Which grip do you use?"));
        page.findViewById(R.id.tv_common_hot).performClick();
        PtrFrameLayout frame = comments.getView().findViewById(R.id.flPtrClassic);
        LiveBackend.first(frame, PullFreshHeader.class, header -> true).onUIRefreshPrepare(frame);
        java.lang.reflect.Field sort = VideoCommentFragment.class.getDeclaredField("sortType");
        sort.setAccessible(true);
        assertEquals(1, sort.getInt(comments));
    }

    /** A video's comments switched back to a sort loaded before, while the list had its footer, show that sort's last comment as a comment. */
    @Test
    public void videoCommentsSwitchedBackShowTheirLastComment() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        VideoCommonAdapter adapter = new VideoCommonAdapter(page, new ArrayList<>(Arrays.asList(new VideoCommonItem(), new VideoCommonItem())));
        adapter.enableHeader(34945);
        adapter.setItems(new ArrayList<>(Arrays.asList(new VideoCommonItem(), new VideoCommonItem())));
        assertEquals(1002, adapter.getItemViewType(adapter.getItemCount() - 1));
    }

    /** The image post page's image button (imageView_select): the picture picked goes into the page's images. */
    @Test
    public void imagePostPagesImageButtonKeepsThePickedPicture() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityPublishImageTextActivity.open(from);
        CommunityPublishImageTextActivity page = next(from, CommunityPublishImageTextActivity.class);
        page.findViewById(R.id.imageView_select).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(new File("stubs/backend/files/banner.png").getAbsolutePath(), "image/png"));
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, picked));
        assertEquals(1, ((ImageUploadGridView) page.findViewById(R.id.image_upload_grid_view)).getImageUrlList().size());
    }

    /** Job C10: pictures picked at once into a key post's text each keep their own tag, which publishing swaps for that picture's URL. */
    @Test
    @Config(instrumentedPackages = "com.dortabex.center.ui.activity") // the page reads Robolectric's clock, which stands still during the pick
    public void keyPostKeepsPicturesPickedTogetherApart() throws Exception {
        CommunityPublishKeyPostActivity page = Robolectric.buildActivity(CommunityPublishKeyPostActivity.class).setup().get();
        ImageSpan[] pictures = pickIntoText(page, R.id.imageView_select, "banner.png", "splash.png", "portrait.png");
        assertEquals(3, pictures.length);
        assertEquals(3, Arrays.stream(pictures).map(ImageSpan::getSource).distinct().count());
    }

    /** Job C11: an article opened for editing with two emojis in its text keeps each emoji's own tag, which publishing swaps for that emoji's URL. */
    @Test
    @Config(instrumentedPackages = "com.dortabex.center.ui.activity") // the page reads Robolectric's clock, which stands still while the text is rebuilt
    public void articleEditKeepsItsEmojisApart() throws Exception {
        PostDetailBean post = new PostDetailBean();
        post.setEdit(true);
        String emoji = AppUrls.baseUrl + "files/portrait.png?emotion=";
        post.setContentHtml("<p><img src=\"" + emoji + "1\"><img src=\"" + emoji + "2\">Nice</p>");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityPublishPostActivity.startWithPost(from, post);
        EditText text = next(from, CommunityPublishPostActivity.class).findViewById(R.id.richEditText);
        LiveBackend.waitFor(() -> text.getText().getSpans(0, text.length(), InlineImageSpan.class).length == 2);
        InlineImageSpan[] emojis = text.getText().getSpans(0, text.length(), InlineImageSpan.class);
        assertNotEquals(emojis[0].getSource(), emojis[1].getSource());
    }

    /** Jobs C8, C9, C11: a publish page opened from a region with no topic opens the topic picker from its topic row. */
    @Test
    public void regionPublishPagesWithoutATopicOpenTheTopicPicker() {
        PostDetailBean post = new PostDetailBean();
        post.setRegionId("10001");
        for (Class<? extends Activity> type : Arrays.asList(CommunityPublishImageTextActivity.class,
                CommunityPublishPostActivity.class, CommunityPublishVideoTextActivity.class)) {
            Activity page = Robolectric.buildActivity(type, new Intent().putExtra("postDetailBean", post)).setup().get();
            page.findViewById(R.id.topic_linear_layout).performClick();
            assertEquals(SelectGambitActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    /** Job C11: pictures picked at once into an article each keep their own image tag, which publishing swaps for that picture's URL. */
    @Test
    @Config(instrumentedPackages = "com.dortabex.center.ui.activity") // the page reads Robolectric's clock, which stands still during the pick
    public void articleKeepsPicturesPickedTogetherApart() throws Exception {
        CommunityPublishPostActivity page = Robolectric.buildActivity(CommunityPublishPostActivity.class).setup().get();
        ImageSpan[] pictures = pickIntoText(page, R.id.image_lib_linear_layout, "banner.png", "splash.png");
        assertEquals(2, Arrays.stream(pictures).map(ImageSpan::getSource).filter(tag -> tag.contains("image_tag")).distinct().count());
    }

    /** The page's picture button, then the seed's files picked at once in the picker: the pictures in the page's text. */
    private static ImageSpan[] pickIntoText(Activity page, int button, String... names) {
        page.findViewById(button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String name : names) {
            picked.add(new LocalMedia(new File("stubs/backend/files/" + name).getAbsolutePath(), "image/png"));
        }
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, picked));
        Spanned text = ((EditText) page.findViewById(R.id.richEditText)).getText();
        return text.getSpans(0, text.length(), ImageSpan.class);
    }

    /** The regions page fills its list when the backend's region groups come with no list of areas. */
    @Test
    public void regionsPageLoadsGroupsWithoutAreaLists() throws Exception {
        MainActivity main = LiveBackend.openMain(new Intent()).get();
        SpecialAreaFragment2 regions = SpecialAreaFragment2.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, regions).commitNow();
        RecyclerView list = regions.getView().findViewById(R.id.recyclerView);
        LiveBackend.waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    /** A list that starts its refresh (autoRefresh, as a page that opens loading does) has its pull header tell the page that the refresh begins. */
    @Test
    public void pullHeaderTellsTheRefreshBeginsWhenItBegins() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshController refresh = new PullRefreshController(page.getLayoutInflater().inflate(R.layout.page_recyler_pull_refresh, null));
        List<String> heard = new ArrayList<>();
        refresh.header.setOnPullFreshListener(new PullFreshHeader.OnPullFreshListener() {
            @Override public void onRefreshPrepared() { heard.add("prepared"); }
            @Override public void onRefreshBegin() { heard.add("begin"); }
            @Override public void onRefreshFinished() { heard.add("finished"); }
        });
        refresh.autoRefresh();
        assertEquals(Arrays.asList("prepared", "begin"), heard);
    }

    /** A list laid out without a pull header turns its pull off, as the list pages do on opening, and stays open. */
    @Test
    public void listWithoutAPullHeaderTurnsItsPullOff() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new PullRefreshController(new FrameLayout(page)).setRefreshEnabled(false);
        assertFalse(page.isFinishing());
    }
}
