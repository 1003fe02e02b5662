/*
 * Collects an employee's contact values by walking its data schemas. Each schema whose type
 * matches a wanted info type names a property. That property is read by reflection from a public,
 * non-static Employee field of that name, or, failing that, from the employee's matching property
 * record. getPhoneNumbers and getIms feed valuesOfType, which uses field, getFieldValue and
 * getPropertyRecord in that order of preference; values that are null or empty are dropped.
 */
package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an employee's fields by the property names the organization's data schemas use: an
 * Employee member of that name, else one of the organization's own property records.
 */
public class DataSchemaUtil {

    /** Whether Employee has a member for the property. */
    public static boolean havingFieldByProperty(String property) {
        // Uses the same lookup as getFieldValue, so true here means a value comes from the member
        // and not from a property record.
        return null != field(property);
    }

    public static Object getFieldValue(String property, Employee employee) {
        Field field = field(property);
        // Unknown or static names return null, the same result as a member whose value is null.
        if (null == field) {
            return null;
        }
        try {
            // employee must not be null, because field.get on a null target throws
            // NullPointerException, and that is not caught here.
            return field.get(employee);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public static EmployeePropertyRecord getPropertyRecord(Employee employee, String property) {
        // property must not be null, since it receives the equals call. The first matching record
        // wins, and later duplicates are never reached.
        if (null == employee.properties) {
            return null;
        }
        for (EmployeePropertyRecord record : employee.properties) {
            if (property.equals(record.mProperty)) {
                return record;
            }
        }
        return null;
    }

    /** The values of the employee's mobile and telephone fields, as its schemas name them. */
    public static List<String> getPhoneNumbers(Employee employee) {
        // Values follow the order of the schema list; within one schema, mobile is checked before
        // telephone.
        return valuesOfType(employee, Employee.InfoType.MOBILE_PHONE, Employee.InfoType.TEL_PHONE);
    }

    /** The values of the employee's e-mail fields. */
    public static List<String> getIms(Employee employee) {
        return valuesOfType(employee, Employee.InfoType.EMAIL);
    }

    private static List<String> valuesOfType(Employee employee, Employee.InfoType... types) {
        List<String> values = new ArrayList<>();
        if (null == employee.dataSchemaList) {
            return values;
        }
        for (DataSchema schema : employee.dataSchemaList) {
            for (Employee.InfoType type : types) {
                // A schema with no property names nothing to read, so it is skipped before any
                // lookup.
                if (null == schema.mProperty || !type.equalsIgnoreCase(schema.type)) {
                    continue;
                }
                // If no Employee member has the property's name, the value is the mValue of the
                // first record with that mProperty. getPropertyRecord then runs twice when a
                // record exists.
                Object value = havingFieldByProperty(schema.mProperty) ? getFieldValue(schema.mProperty, employee)
                        : null == getPropertyRecord(employee, schema.mProperty) ? null : getPropertyRecord(employee, schema.mProperty).mValue;
                // String.valueOf turns a non-string member, such as a number, into text. An empty
                // result is dropped, so the list can be shorter than the number of matching
                // schemas.
                if (null != value && !String.valueOf(value).isEmpty()) {
                    values.add(String.valueOf(value));
                }
            }
        }
        return values;
    }

    private static Field field(String property) {
        if (null == property) {
            return null;
        }
        try {
            Field field = Employee.class.getField(property);
            // getField finds only public members, declared or inherited. Static ones are refused
            // so that every match is read from the given employee.
            return Modifier.isStatic(field.getModifiers()) ? null : field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
