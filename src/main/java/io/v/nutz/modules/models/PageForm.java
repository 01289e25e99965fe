/*
 * Holds paging, sort and search request values; Integer fields stay null when absent, so
 * BaseService's defaults apply.
 */
package io.v.nutz.modules.models;

import lombok.Data;

/**
 * 分页表单, 由 Nutz 从请求参数填充
 */
@Data
public class PageForm {
    private Integer pageNumber;
    private Integer pageSize;
    private String pageOrderName;
    private String pageOrderBy;
    private String searchName;
    private String searchKeyword;
}
