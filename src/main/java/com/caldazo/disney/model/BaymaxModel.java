package com.caldazo.disney.model;

import android.net.Uri;

/**
 * 通用 model 信息类
 */
public class BaymaxModel {
	/**
	 * model 对应的显示位置类型
	 */
	public ModelType type;

	/**
	 * model 对应的数据对象
	 */
	public Object payload;

	/**
	 * Only the type is set here; payload stays null until the caller assigns it.
	 */
	public BaymaxModel(ModelType myType) {
		type = myType;
	}

	/**
	 * model 类型
	 */
	public enum ModelType {
		/**
		 * 闹钟信息
		 */
		ALARM_INFO, 
		
		/**
		 * 秒表（白色）
		 */
		STOPWATCH_WHITE, 
		
		/**
		 * 秒表（绿色）
		 */
		STOPWATCH_GREEN, 
		
		/**
		 * 新建闹钟按钮
		 */
		ADD_ALARM_CLOCK, 
		
		/**
		 * 类型结束
		 */
		COMMON_END
	}
	
	/**
	 * 闹钟关闭方式
	 */
	public enum AlarmCloseMethod {
		/**
		 * 普通默认的
		 */
		METHOD_DEFAULT,
		
		/**
		 * 摇晃
		 */
		METHOD_SHAKE,
		
		/**
		 * 计算题
		 */
		METHOD_CALC,
		
		/**
		 * 二维码
		 */
		METHOD_QR_CODE
	}
	
	/**
	 * 闹钟信息
	 */
	public static class AlarmInfo {
		/**
		 * 闹钟时间戳，用于查找闹钟
		 */
		public long stamp = 0;
		
		/**
		 * 贪睡间隔
		 */
		public long snoozeInterval = 5 * 60 * 1000;
		
		/**
		 * AlarmTag ordinal
		 */
		public int tag;
		
		/**
		 * Ring hour, 0 to 23
		 */
		public int hour = 0;

		/**
		 * Ring minute
		 */
		public int minute = 0;
		
		/**
		 * 闹钟默认最大音量
		 */
		public int maxVolume = 50;
		
		/**
		 * Close method's value: the QR code text to scan
		 */
		public String methodValue = "";
		
		/**
		 * 闹钟 label（名称）
		 */
		public String label = "";
		
		/**
		 * 闹钟是否启用
		 */
		public boolean enabled = true;
		
		/**
		 * 震动
		 */
		public boolean vibrate = true;
		
		/**
		 * 闹钟是否在 sunday 激活
		 */
		public boolean sunday = true;
		
		/**
		 * 闹钟是否在 monday 激活
		 */
		public boolean monday = true;
		
		/**
		 * 闹钟是否在 tuesday 激活
		 */
		public boolean tuesday = true;
		
		/**
		 * 闹钟是否在 wednesday 激活
		 */
		public boolean wednesday = true;
		
		/**
		 * 闹钟是否在 thursday 激活
		 */
		public boolean thursday = true;
		
		/**
		 * 闹钟是否在 friday 激活
		 */
		public boolean friday = true;
		
		/**
		 * 闹钟是否在 saturday 激活
		 */
		public boolean saturday = true;
		
		/**
		 * Rings once, on no weekday
		 */
		public boolean once = false;
		
		/**
		 * 关闭方式
		 */
		public int closeMethod;
		
		/**
		 * 闹钟铃声
		 */
		public RingtoneInfo ringtone = new RingtoneInfo();
	}
	
	/**
	 * 用户铃声信息
	 */
	public static class RingtoneInfo {
		
		/**
		 * 铃声title（名称）
		 */
		public String ringtoneTitle = "";
		
		/**
		 * 铃声uri
		 */
		public Uri ringtoneUri;
	}

	/**
	 * 秒表/计时器信息
	 */
	public static class StopwatchState {
		
		/**
		 * 计数
		 */
		public int count = 0;
		
		/**
		 * 总耗时（毫秒）
		 */
		public long elapsed = 0;
		
		/**
		 * Lap length
		 */
		public long duration = 0;
	}
	
	/**
	 * 闹钟的各种标签
	 */
	public enum AlarmTag {
		/**
		 * Four groups of ten constants each (LIFE, SPORT, TRANS, HAPPY), 40 in total.
		 */
		LIFE_ALARM,
		LIFE_BREAKFAST,
		LIFE_MEETING,
		LIFE_RUN,
		LIFE_SHAWER,
		LIFE_STUDY,
		LIFE_SUNRISE,
		LIFE_SUNSET,
		LIFE_TIMER,
		LIFE_TRAVEL,
		
		SPORT_BASKETBALL,
		SPORT_BASEBALL,
		SPORT_FOOTBALL,
		SPORT_BADMINTON,
		SPORT_BOWLING,
		SPORT_GOLF,
		SPORT_RUGBY,
		SPORT_TABLE,
		SPORT_TENNIS,
		SPORT_VOLLEY,
		
		TRANS_BALLON,
		TRANS_BIKE,
		TRANS_BOAT,
		TRANS_BUS,
		TRANS_BUS_BIG,
		TRANS_CAR,
		TRANS_MOTO,
		TRANS_PLANE,
		TRANS_TAXI,
		TRANS_TRUCK,
		
		HAPPY_3D,
		HAPPY_DRINK,
		HAPPY_FRUIT,
		HAPPY_GAME,
		HAPPY_GOLF,
		HAPPY_LOVE,
		HAPPY_MOIVE,
		HAPPY_MUSIC,
		HAPPY_PARTY,
		HAPPY_SHOPPING
	}
}
