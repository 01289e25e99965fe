/*
 * Stand-in for the platform framework's page of query results, which no registry serves:
 * only what this project's callers use.
 */
package cn.wizzer.framework.page;

import java.util.List;

import lombok.Data;

/**
 * 一页查询结果
 */
@Data
public class Pagination {
    private int pageNumber;
    private int pageSize;
    private long totalCount;
    private List<?> list;
}
