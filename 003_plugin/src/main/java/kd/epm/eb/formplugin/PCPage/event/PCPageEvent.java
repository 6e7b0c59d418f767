package kd.epm.eb.formplugin.PCPage.event;

/**
 * 页面自定义控件的事件
 */
public abstract class PCPageEvent {
}
