package com.caldazo.disney.helper;

public class EventBusHelper {

    /**
     * Event bus payload. data is an untyped Object, so receivers cast it according to type.
     */
    public static class Event {
        public Event(Type type, Object data) {
            this.type = type;
            this.data = data;
        }

        public Type type;

        public Object data;
    }

    /**
     * Kinds of alarm, stopwatch and timer change posted with Event.
     */
    public enum Type {
        ALARM_INSERT, // 闹钟新增
        ALARM_UPDATE, // 闹钟更新
        ALARM_DELETE, // 闹钟删除
        ALARM_TAG_UPDATE, // 闹钟标签更新
        STOPWATCH_START, // 秒表开始
        STOPWATCH_PAUSE, // 秒表暂停
        STOPWATCH_POINT, // 秒表记录
        STOPWATCH_INSERT, // 秒表新增
        STOPWATCH_RESET, // 秒表重置
        TIMER_START, // 计时器开始
        TIMER_PAUSE, // 计时器暂停
        TIMER_RESET, //计时器重置
        TIMER_CHANGE, //计时器状态改变
        TIMER_UPDATE, //计时器更新
        TIMER_DONE, //计时器完成
        KEEP_ALIVE_END //后台唤醒结束
    }

}
