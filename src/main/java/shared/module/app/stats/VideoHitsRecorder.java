package shared.module.app.stats;

import com.alveza.datasdk.model.VideoHitsModel;
import com.alveza.datasdk.rxutils.InterfaceBase;
import com.alveza.datasdk.rxutils.RxHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The hit report of a played video (api.php?mod=home&ac=hits with its vid); the answer is not read.
 */
public class VideoHitsRecorder {

    public void record(InterfaceBase owner, VideoHitsModel model) {
        Map<String, Object> params = new HashMap<>();
        params.put("vid", model.vid);
        RxHelper.getInstance().enqueue(owner, RxHelper.apiService().watchVideo(params), null);
    }
}
