// Stand-in for the maker's robot @-message of the IM UI kit (io.rong.imkit.message.CMPRobotAtMessage):
// the robot calls on a member; stored as CMP:RobotAtMsg {"zxRobotAtVO": {"noticeMemberName",
// "noticeMemberId"}}.
package io.rong.imkit.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "CMP:RobotAtMsg", flag = MessageTag.ISCOUNTED)
public class CMPRobotAtMessage extends MessageContent {
    public static class ZXRobotAtVO {
        private final String noticeMemberName;
        private final String noticeMemberId;

        public ZXRobotAtVO(String noticeMemberName, String noticeMemberId) {
            this.noticeMemberName = noticeMemberName;
            this.noticeMemberId = noticeMemberId;
        }

        public String getNoticeMemberName() {
            return noticeMemberName;
        }

        public String getNoticeMemberId() {
            return noticeMemberId;
        }
    }

    private ZXRobotAtVO zxRobotAtVO;

    public CMPRobotAtMessage(byte[] data) {
        JSONObject json = parseJson(data);
        JSONObject vo = json.optJSONObject("zxRobotAtVO");
        if (vo != null) {
            zxRobotAtVO = new ZXRobotAtVO(optString(vo, "noticeMemberName"), optString(vo, "noticeMemberId"));
        }
        readCommon(json);
    }

    public static CMPRobotAtMessage obtain(ZXRobotAtVO vo) {
        CMPRobotAtMessage message = new CMPRobotAtMessage(null);
        message.zxRobotAtVO = vo;
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            if (zxRobotAtVO != null) {
                JSONObject vo = new JSONObject();
                vo.putOpt("noticeMemberName", zxRobotAtVO.getNoticeMemberName());
                vo.putOpt("noticeMemberId", zxRobotAtVO.getNoticeMemberId());
                json.put("zxRobotAtVO", vo);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return toBytes(json);
    }

    public ZXRobotAtVO getZxRobotAtVO() {
        return zxRobotAtVO;
    }
}
