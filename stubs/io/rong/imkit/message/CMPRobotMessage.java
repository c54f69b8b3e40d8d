// Stand-in for the maker's robot card message of the IM UI kit (io.rong.imkit.message.CMPRobotMessage):
// a card with a title, a text and a link; stored as CMP:RobotMsg {"zxRobotVO": {"title",
// "content", "pierceUrl"}}.
package io.rong.imkit.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "CMP:RobotMsg", flag = MessageTag.ISCOUNTED)
public class CMPRobotMessage extends MessageContent {
    public static class ZXRobotVO {
        private final String title;
        private final String content;
        private final String pierceUrl;

        public ZXRobotVO(String title, String content, String pierceUrl) {
            this.title = title;
            this.content = content;
            this.pierceUrl = pierceUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getPierceUrl() {
            return pierceUrl;
        }
    }

    private ZXRobotVO zxRobotVO;

    public CMPRobotMessage(byte[] data) {
        JSONObject json = parseJson(data);
        JSONObject vo = json.optJSONObject("zxRobotVO");
        if (vo != null) {
            zxRobotVO = new ZXRobotVO(optString(vo, "title"), optString(vo, "content"), optString(vo, "pierceUrl"));
        }
        readCommon(json);
    }

    public static CMPRobotMessage obtain(ZXRobotVO vo) {
        CMPRobotMessage message = new CMPRobotMessage(null);
        message.zxRobotVO = vo;
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            if (zxRobotVO != null) {
                JSONObject vo = new JSONObject();
                vo.putOpt("title", zxRobotVO.getTitle());
                vo.putOpt("content", zxRobotVO.getContent());
                vo.putOpt("pierceUrl", zxRobotVO.getPierceUrl());
                json.put("zxRobotVO", vo);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return toBytes(json);
    }

    public ZXRobotVO getZxRobotVO() {
        return zxRobotVO;
    }
}
