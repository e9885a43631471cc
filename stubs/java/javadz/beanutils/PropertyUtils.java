package javadz.beanutils;

import java.lang.reflect.InvocationTargetException;

/**
 * Stand-in for the javadz repackaging of Apache Commons BeanUtils (not app code): hands the call
 * on to commons-beanutils' own PropertyUtils.
 */
public final class PropertyUtils {

    private PropertyUtils() {
    }

    /** The value of the bean's readable property of that name, read through its getter. */
    public static Object getProperty(Object bean, String name)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        return org.apache.commons.beanutils.PropertyUtils.getProperty(bean, name);
    }
}
