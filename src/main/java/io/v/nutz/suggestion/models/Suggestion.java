/*
 * Maps one suggestion record to a database table through Nutz Dao annotations, while Lombok's Data
 * generates the getters, setters, equals, hashCode and toString. Each field becomes one column
 * with its declared type, width and a Chinese column comment.
 */
package io.v.nutz.suggestion.models;

import lombok.Data;
import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.dao.interceptor.annotation.PrevInsert;

@Data
@Table
public class Suggestion {
    /**
     * Primary key as a 32-character string; PrevInsert fills it with a generated uu32 value before
     * insert, so callers need not set it.
     */
    @Name
    @Comment("ID")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @PrevInsert(uu32 = true)
    private String id;

    @Column
    @Comment("申请人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String applyUser;

    /**
     * Time is held as text of up to 20 characters rather than a date column, so its format is
     * whatever callers write.
     */
    @Column
    @Comment("申请时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String applyTime;

    @Column
    @Comment("意见名称")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String suggestionName;

    @Column
    @Comment("意见类型")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String suggestionType;

    @Column
    @Comment("意见内容")
    @ColDefine(type = ColType.TEXT)
    private String suggestionContent;

    @Column
    @Comment("二级教代会代表")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String levelTwoJdhUser;

    @Column
    @Comment("二级教代会代表补充内容")
    @ColDefine(type = ColType.TEXT)
    private String levelTwoJdhUserContent;

    @Column
    @Comment("本部门讨论结果（1.已被采纳 2.自行处理）")
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String depResult;

    @Column
    @Comment("自行处理情况")
    @ColDefine(type = ColType.TEXT)
    private String handleDescript;

    @Column
    @Comment("一级教代会代表")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String levelJdhUser;

    /**
     * Plain Integer column with no tie to the state enum in this class, so any value, null
     * included, can be stored.
     */
    @Column
    @Comment("状态")
    @ColDefine(type = ColType.INT)
    private Integer state;

    @Column
    @Comment("关联的提案id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String proposalId;
}
