/*
 * Receives an activation outcome as a Global code and a text description.
 */
package com.velmetia.hwlib.callback;

/**
 * Description: 激活回调
 * 返回 what 和字符串描述
 *
 */
public interface IActivateResult {
    public void activateResult(int what, String description);
}
