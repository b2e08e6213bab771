/*
 * Relative paths for image upload, supplier part lookups and schedule queries; NetTool prepends
 * its server base to paths like these.
 */
package com.example.user.tms1.conn;

public interface ConnCAS {
    String UPLOAD_PIC= "driBaseRestful2app/uploadFile";  //上传图片

    String GET_PRODUCT_INFO="supplierRestFul/supplierList"; //查询供方的零件号信息
    String GET_PRODUCT_INFO_FOR_ENTRANCE="indoorcostRestFul/supplierList"; //查询供方的零件号信息

    String GET_TASK_LIST="scheduleRestful2app/scheduleinfo"; //按照时间查询所有运货任务,并返回每个任务的详细信息
}
