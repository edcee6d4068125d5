package com.media.utils;

/**
 *  提供用于回调处理的采样接口，这样在定时到来的时候，如果正常响应，可以执行自定利于的行为
 *
 <pre>
 class TestSamplyTask implements SampleTask{  
 public void sampleData() {  
    //do something  
   }  
 }  
 SampleTimer sampleTimer=new SampleTimer(new TestSamplyTask(),timerIntervalMs);  
 sampleTimer.start();  
 sampleTimer.stop();  
 </pre>
  
 */
public interface SampleTask {
	/**
	 * 采样处理的具体任务
	 */
	public void sampleData();

}
