// Stand-in for the JieCao video player 1.x (fm.jiecao.jcvideoplayer_lib): JCVideoPlayer, here a
// plain view usable in XML that shows the video's title; nothing is played.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class JCVideoPlayer extends TextView {
    private String url;

    public JCVideoPlayer(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setUp(String url, String thumb, String title) {
        this.url = url;
        setText(title);
    }

    public String getUrl() {
        return url;
    }

    /** stops every player; nothing plays in the stand-in */
    public static void releaseAllVideos() {
    }
}
