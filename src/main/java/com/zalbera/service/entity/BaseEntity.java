/*
 * Gives serializable entities a deep copy by writing the object into an in-memory Java
 * serialization stream and reading it straight back. clone delegates to that same copy, so every
 * object reachable from the entity must be serializable.
 */
package com.zalbera.service.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 可序列化实体的基类，提供深度克隆
 *
 * @param <T>
 */
public abstract class BaseEntity<T> implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * 此方法是深度克隆对象
     * @return 返回所克隆的对象
     */
    @SuppressWarnings("unchecked")
    public T copyEntity(){
        // Declared outside the try so the finally block can close whichever streams were opened.
        ByteArrayOutputStream bos = null;  
        ObjectOutputStream oos = null;  
        try {  
            bos = new ByteArrayOutputStream();  
            oos = new ObjectOutputStream(bos);  
            // Serializes the whole reachable graph, so a non-serializable field throws
            // NotSerializableException, an IOException, and the method returns null.
            oos.writeObject(this); 
            
            ByteArrayInputStream bis = new ByteArrayInputStream(  
                    bos.toByteArray());  
            ObjectInputStream ois = new ObjectInputStream(bis);  
            // The cast to T is unchecked and erased, so a subclass whose T differs from its own
            // type fails only later, at the caller.
            return (T) ois.readObject();
        } catch (IOException e) {  
            e.printStackTrace();  
            // Failures are printed and turned into null, so callers must check the result.
            return null;
        } catch (ClassNotFoundException e) {  
            e.printStackTrace();  
            return null;
        }finally{
            if(bos != null){
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(oos != null){
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    protected Object clone() throws CloneNotSupportedException {
        // Returns the serialized copy, or null when copying fails.
        return copyEntity();
    }
}
