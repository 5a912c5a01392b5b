package com.zalbera.service.utils.common.lang.mutable;

/**
 * Holder for a single value of type T that callers can read and replace.
 */
public interface Mutable<T>{
  
  /**
   * 获得Mutable的值
   * @return T
   */
  public T getValue();
  
  /**
   * 设置Mutable的值
   * @param value
   */
  public void setValue(T value);
}
