package music.f2bcutter.mp3editor.activity;

/**
 * The preview screen for paying users: the same screen as SongPreviewActivity, without the
 * native ad. It reads the same static songPath (inherited) and the "saveas" and "action" extras.
 */
public class SongPreviewProActivity extends SongPreviewActivity {

    @Override
    public boolean showsAds() {
        return false;
    }
}
