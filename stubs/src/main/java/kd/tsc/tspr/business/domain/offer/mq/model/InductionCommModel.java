/* Replaces the sibling module kd.tsc.tspr: an induction message: its type and the launch information. */
package kd.tsc.tspr.business.domain.offer.mq.model;

public class InductionCommModel {

    public enum MessageType {
        LAUNCH_INDUCTION("launchInduction");

        private final String code;

        MessageType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private String messageType;
    private LaunchInductionInfo launchInductionInfo;

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public LaunchInductionInfo getLaunchInductionInfo() {
        return launchInductionInfo;
    }

    public void setLaunchInductionInfo(LaunchInductionInfo launchInductionInfo) {
        this.launchInductionInfo = launchInductionInfo;
    }
}
