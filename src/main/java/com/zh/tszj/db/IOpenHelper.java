package com.zh.tszj.db;

import java.util.Collection;
import java.util.List;

/**
 * Stores plain objects with one table per class and one column per non-static declared field;
 * queries rebuild objects from the rows. In MyOpenHelper, orderBy is raw ORDER BY text and count
 * becomes the LIMIT.
 */
public interface IOpenHelper {
    /**
     * 保存一行数据
     *
     * @param object
     */
    void save(Object object);

    /**
     * 保存多行数据
     *
     * @param list
     */
    void saveAll(Collection list);

    /**
     * 查询多行数据
     *
     * @param className
     * @param <T>
     * @return
     */
    <T> List<T> queryAll(Class<T> className);

    /**
     * 查询多行并排序
     *
     * @param className
     * @param orderBy
     * @param <T>
     * @return
     */
    <T> List<T> queryAll(Class<T> className, String orderBy);

    /**
     * 查询多行并限制数量
     *
     * @param className
     * @param orderBy
     * @param count
     * @param <T>
     * @return
     */
    <T> List<T> queryAll(Class<T> className, String orderBy, int count);

    /**
     * 根据id查询数据
     *
     * @param className
     * @param id
     * @param <T>
     * @return
     */
    <T> T queryById(Class<T> className, Object id);

    /**
     * 清空表中所有数据
     *
     * @param className
     */
    void clear(Class className);

    /**
     * 删除一行数据
     *
     * @param t
     */
    void delete(Object t);

    /**
     * 删除多行数据
     *
     * @param collection
     */
    void deleteAll(Collection collection);
}
