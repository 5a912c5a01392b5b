/*
 * Checks that fields marked with FieldValueNotNull on a received entity hold non-null values.
 * analyseReceiveDataFields calls getAllObjectList, which reads each declared field through its
 * getter by reflection, recursing into nested objects and list elements and collecting annotated
 * fields as FieldValue pairs. The first pair with a null value is reported through the callback,
 * and false is returned; otherwise the result is true.
 */
package com.zalbera.service.utils.plug;

import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.expand.json.IReceiveDataCallable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * 检验接口返回数据字段是否为空的工具
 */
public class ReceiveDataFieldAnalyseUtil {
	
	private static final String TAG = ReceiveDataFieldAnalyseUtil.class.getSimpleName();
	
	/**
	 * List
	 */
	private static final String LIST_TYPE = "List";
	
	/**
	 * ArrayList
	 */
	private static final String ARRAYLIST_TYPE = "ArrayList";
	
	
	/**
	 * 分析接收数据里必须要返回的字段
	 * @param entity 实体
	 * @param entityClass 实体class
	 * @param iReceiveDataCallable 回调接口，用来回调解析被检验字段返回结果
	 * @return 返回 true为内部字段已全部验证值都不为空，false为内部有字段的值为空
	 */
	public <T> boolean analyseReceiveDataFields(T entity,Class<?> entityClass,IReceiveDataCallable<T> iReceiveDataCallable) {
		boolean receiveDataValues = true;
		List<FieldValue> fieldValueList = new ArrayList<ReceiveDataFieldAnalyseUtil.FieldValue>();
		// A null entity counts as valid, and no callback is made.
		if(entity == null) {
			return receiveDataValues;
		}
		//获取所有要检验的属性与参数配置
		getAllObjectList(entity,entityClass,fieldValueList);
		if(fieldValueList.isEmpty()) {
			return receiveDataValues;
		}
		// Stops at the first null value, so the callback is made at most once per call and later
		// null fields go unreported.
		for(FieldValue obj : fieldValueList){
			if(obj != null && obj.getValue() == null) {
				Logger.d(TAG, "mira http request analyse obj =  "+obj.getField().getName()+", values = "+obj.getValue(), false);
				String desStr = "";
				FieldValueNotNull fieldDes = obj.getField().getAnnotation(FieldValueNotNull.class);
				if(fieldDes != null) {
					// The description is empty unless fieldDes was set on the annotation.
					desStr = fieldDes.fieldDes();
				}
				//调用接收数据失败回调接口
				iReceiveDataCallable.onResponseDataError(obj.getField(),desStr,entity);
				receiveDataValues = false;
				return receiveDataValues;
			}
		}
		return receiveDataValues;
	}
	
	/**
	 * 自己递归去循环遍历属性值，添加为注解的属性
	 * 只是为了取值判断为不为空，没有做为List类型内部的字段的类型判断
	 * 如果 List 内部有多个构造的类型即除基本数据类型以外的数据类型
	 * 需要检验，此方法暂时不能使用！
	 * */
	private <T> void getAllObjectList(T entity,Class<?> entityClass,List<FieldValue> fieldValueList) {
		if(entity == null) {
			Logger.d(TAG,"所传进来要检验的 entity 为空!!",false);
			return;
		}
		//除去自定义的Object，基本类型，如String，必须为注解值不为空的字段自由
		Field[] fields = entityClass.getDeclaredFields();//获取所有定义的字段
		if (fields == null || fields.length == 0) {
			return ;
		}
		
		// The first pass picks the mode: if every non-null value is String, a boxed number,
		// Boolean, BigDecimal or BigInteger, and none is exactly List or ArrayList, annotated
		// fields are checked directly without recursion.
		boolean isCustomObject = false;
		for (Field field : fields) {
			try {
				Object object = getValueByField(entity, entityClass, field);
				if(object != null) {
						if(!isBaseDataType(object.getClass()) || isListDataType(object.getClass())) {
							isCustomObject = true;
							break;
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//如果为基本类型或则含注解，就进行相处操作
		if(!isCustomObject){
			for (Field field : fields) {
				if(field != null) {
					Object value = getValueByField(entity,entityClass, field);
					addVerifyValue(field, value, fieldValueList);
				}
			}
			return;
		}
		// Mixed mode: each field is handled by its declared type and its value.
		for (Field field : fields) {
			String fieldType = field.getType().getSimpleName();
			Object value = getValueByField(entity, entityClass,field);
			if(value != null) {
				boolean isBasicType = false;
				try {
					isBasicType = isBaseDataType(value.getClass());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Compares the declared type's simple name, so only fields declared as List or
				// ArrayList take this branch.
				if(LIST_TYPE.equalsIgnoreCase(fieldType) || ARRAYLIST_TYPE.equalsIgnoreCase(fieldType)) {
					List<Object> tmpList = (List<Object>)value;
					if(tmpList != null ) {
						 int size = tmpList.size();
						 // An empty list is recorded with its non-null list value, so it passes
						 // the null check.
						 if(size == 0) {//判断空
							 addVerifyValue(field, value, fieldValueList);
						 }else{
							 for(int i = 0; i < size; i++) {
								 Object obj = tmpList.get(i);
								 if(obj != null) {
									 // Each non-null element is checked with its own runtime
									 // class; the list field itself is not recorded in this case.
									 getAllObjectList(obj, obj.getClass(),fieldValueList);
								 }else{
									 // A null element is recorded under the list field with a null
									 // value, so it fails if the list field is annotated.
									 addVerifyValue(field, obj, fieldValueList);
								 }
							}
						 }
					}
				}else{
					if(!isBasicType) {//不为基本数据类型
						// For a nested object, its own annotated fields are checked, not the field
						// that holds it.
						getAllObjectList(value, value.getClass(), fieldValueList);
					}else{//如果含注解类型
						addVerifyValue(field, value, fieldValueList);
					}
				}
			}else{				
				// A null value is recorded here, which is what makes an annotated field fail.
				addVerifyValue(field, value,fieldValueList);
			}
		}
		
	}
	
	/**
	 * Only fields carrying FieldValueNotNull are kept; other fields are ignored.
	 */
	private void addVerifyValue(Field field,Object value,List<FieldValue> fieldValueList) {
		if(field != null) {
			if(ishasAnnotation(field)) {
				FieldValue fieldValue = new FieldValue(field, value);
				fieldValueList.add(fieldValue);
			}
		}
	}
	
	/**
	 * 判断是否有注解
	 */
	private boolean ishasAnnotation(Field field) {
		boolean hasAnnotation = false;
		if(field != null) {
			hasAnnotation = field.isAnnotationPresent(FieldValueNotNull.class);
		}
		return hasAnnotation;
	}
	
	//通用工具方法
	private <T> Object getValueByField(T entity, Class<?> entityClass,Field field) {
		if(entity == null || field == null) {
			return null;
		}
		try {
			//获取指定属性值
			field.setAccessible(true);
			Method method = hasGetMethod(field,entityClass);
			if(method != null) {
				return method.invoke(entity);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 判断是否有 get 方法
	 */
	
	protected Method hasGetMethod(Field field,Class<? extends Object> clazz){
		Method result = null;
		Method[] methods = clazz.getDeclaredMethods();
		String fieldName = field.getName();
		String getMethodName = "get"+fieldName.substring(0, 1).toUpperCase()+fieldName.substring(1);
		for(Method method : methods) {
			if(method.getName().equals(getMethodName)) {
				result = method;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Pairs an annotated field with the value read for it, so a failure can be reported with its
	 * Field.
	 */
	class FieldValue {
		public FieldValue() {}
		
		public FieldValue(Field field,Object value) {
			this.field = field;
			this.value = value;
		}
		private Field field;
		
		private Object value;

		public Field getField() {
			return field;
		}

		public void setField(Field field) {
			this.field = field;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return "FieldValue [field=" + field.getName() + ", value=" + value
					+ "]";
		}
	}
	
	/**
	 * 判断是否为基本数据类型
	 * 如String，int,Long...
	 */
	private static boolean isBaseDataType(Class<? extends Object> clazz) throws Exception {
	    // True for the listed wrapper and number classes, String, and primitive class objects.
	    return clazz.equals(String.class) || clazz.equals(Integer.class)|| clazz.equals(Byte.class) ||
	           clazz.equals(Long.class)|| clazz.equals(Double.class)|| clazz.equals(Float.class)|| 
	           clazz.equals(Short.class) || clazz.equals(BigDecimal.class) || clazz.equals(BigInteger.class)
	           || clazz.equals(Boolean.class) || clazz.isPrimitive();
	}
	
	/**
	 * 判断是否为list数据类型
	 */
	private static boolean isListDataType(Class<? extends Object> clazz) throws Exception {
	    return clazz.equals(List.class) || clazz.equals(ArrayList.class);
	}
}
