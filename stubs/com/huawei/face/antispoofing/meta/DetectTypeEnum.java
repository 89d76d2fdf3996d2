// Stand-in for the vendor liveness SDK's DetectTypeEnum: the actions a liveness session asks for.
package com.huawei.face.antispoofing.meta;

public enum DetectTypeEnum {
    blink_eye("blink your eyes"),
    open_mouth("open your mouth"),
    nod("nod your head"),
    turn_left("turn your head left"),
    turn_right("turn your head right");

    private final String desc;

    DetectTypeEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
