/*
 * Holds the full detail of one oversee item in a single OverseeDetails object. It carries the
 * item's ids, people, times and status as strings, its overseeSon sub-task list, attachment lists,
 * and the record holders visit, exchange, preservation and submit. Every nested type is an inner,
 * non-static class, so each nested object is tied to the object that encloses it. None of them has
 * methods.
 */
package com.mivanor.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * desc:督办事项明细
 */
public class OverseeDetail implements Serializable{
    /**
     * overseeDetails is one object, not a list, and all detail fields sit one level down inside
     * it, as in overseeDetails.title.
     */
    public OverseeDetails overseeDetails;
    public class OverseeDetails implements Serializable{
        public String  actual_complete_time;
        public String  create_time;
        public String  expect_complete_time;
        //子任务集合
        public List<OverseeSonInfo> overseeSon;
        public String status;
        public String oversee_id;
        public String oversee_son_id;
        public String is_perform;
        public String id;
        //退回时间
        public String reject_time;
        public String is_department;
        public String originator_name;
        public String title;
        public String originator_id;
        public String details;
        public String cx;
        //附件集合
        public List<OverFile> fileList;
        //简报
        public String describe;
        //退回原因
        public String reject_describe;
        public String executor;
        //任务类型id
        public String oversee_type;
        public String originator_position_name;
        public String executor_perform_id;
        public String executor_name;
        //录入人姓名
        public String user_name;
        //督办类型
        public String task_type;
        /**
         * visit holds RecordBean entries, each with its own files list of RecordFile attachments.
         */
        public List<RecordBean> visit;

        //任务分配
        public String bh;
        /**
         * The run of short-named String fields from bh through cxfq reappears on OverseeSonInfo
         * under the same names, except yyj and czls, so code written for one level can use the
         * same names on the other.
         */
        public String lbtg;
        public String hcbg;
        public String zrwbh;
        public String bc;
        public String cb;
        public String lbbh;
        public String tj;
        public String zrwcx;
        public String sp;
        public String zyzj;
        public String zrwtj;
        public String yyj;
        public String zrwtg;
        public String zrwcb;
        public String fq;
        public String zcx;
        public String cd;
        public String hf;
        public String hfqr;
        public String zrwpf;
        public String czls;
        public String cxfq;
        public String originator_type;
        public String user_type;
        //执行情况
        public String executor_perform;
        public String cuiBan_describe;
        public String cuiban_name;
        public String oversee_type_id;
        public String save_user_id;
        public String save_user_name;
        //保存
        public PreservationBean preservation;
        /**
         * preservation and submit each hold one record object, while visit and exchange hold
         * lists. The four record types have the same ten fields but are distinct classes, so an
         * object of one cannot be stored in another's field.
         */
        public SubmitBean submit;
        //退回
        public List<ExchangeBean> exchange;
        public String cuiBan_time;
        /**
         * feedback_description and feedback_describe are separate fields, and nothing here copies
         * one into the other.
         */
        public String feedback_description;
        public String feedback_describe;
        /**
         * FeedbackFileList entries have file name, type and url but no oversee_mime_id, unlike the
         * other attachment classes in this type.
         */
        public List<FeedbackFileList> feedbackFileList;

        /**
         * OverseeSonInfo repeats most top-level fields and adds is_timeout, is_remarks, bz,
         * remindersNum, remarksNum, submit_time and executor_type. remindersNum and remarksNum are
         * strings, so counts must be parsed before any arithmetic.
         */
        public class OverseeSonInfo implements Serializable {
            public String is_remarks;
            public String is_timeout;
            public String bz;
            public String status;
            public String hcbg;
            public String zrwcb;
            public String remindersNum;
            public String title;
            public String remarksNum;
            public String lbtg;
            public String create_time;
            public String executor;
            public String originator_name;
            public String executor_type;
            public String originator_type;
            public String bc;
            public String sp;
            public String tj;
            public String zrwtg;
            public String fq;
            public String zyzj;
            public String zcx;
            public String cd;
            public String hf;
            public String hfqr;
            public String zrwpf;
            public String zrwbh;
            public String cxfq;
            public String executor_perform;
            public String id;
            public String bh;
            public String cb;
            public String expect_complete_time;
            public String actual_complete_time;
            public String zrwcx;
            public String lbbh;
            public String details;
            public String cx;
            public String originator_position_name;
            public String executor_perform_id;
            public String executor_name;
            public String zrwtj;

            public String reject_describe;
            public String reject_time;

            public String submit_time;

        }

        /**
         * OverFile describes one attachment of the item by file type, name, url and
         * oversee_mime_id.
         */
        public class OverFile implements Serializable {

            public String file_type;
            public String file_name;
            public String oversee_mime_id;
            public String file_url;

        }

        public class RecordBean implements Serializable {
            public String status;
            public String record_time;
            public String user_name;
            //简报附件
            public List<RecordFile> files;

            public String lower_user_name;
            public String remarks;
            public String oversee_record_id;
            public String oversee_son_id;
            public String user_id;
            public String oversee_id;

            /**
             * RecordFile is an inner class three levels deep. Each instance keeps a hidden
             * reference to its RecordBean, which refers to its OverseeDetails and then to the
             * OverseeDetail, so serializing one file entry also writes that whole chain.
             */
            public class RecordFile implements Serializable {
                public String file_type;
                public String file_name;
                public String file_url;
                public String oversee_mime_id;

            }
        }

        public class ExchangeBean implements Serializable {
            public String status;
            public String record_time;
            public String user_name;
            public List<RecordFile> files;
            public String lower_user_name;
            public String remarks;
            public String oversee_record_id;
            public String oversee_son_id;
            public String user_id;
            public String oversee_id;

            /**
             * This RecordFile shares its simple name and fields with RecordBean.RecordFile but is
             * a distinct type, so outside code must qualify it as ExchangeBean.RecordFile.
             */
            public class RecordFile implements Serializable {
                public String file_type;
                public String file_name;
                public String file_url;
                public String oversee_mime_id;

            }
        }

        public class PreservationBean implements Serializable {
            public String status;
            public String record_time;
            public String user_name;
            public List<PreservationFile> files;

            public String lower_user_name;
            public String remarks;
            public String oversee_record_id;
            public String oversee_son_id;
            public String user_id;
            public String oversee_id;

            public class PreservationFile implements Serializable {
                public String file_type;
                public String file_name;
                public String file_url;
                public String oversee_mime_id;

            }
        }

        public class SubmitBean implements Serializable {
            public String status;
            public String record_time;
            public String user_name;
            public String lower_user_name;
            public String remarks;
            //总结附件
            public List<SubmitFile> files;
            public String oversee_record_id;
            public String oversee_son_id;
            public String user_id;
            public String oversee_id;

            /**
             * SubmitFile matches the other attachment classes field for field but cannot be
             * assigned to them.
             */
            public class SubmitFile implements Serializable {
                public String file_type;
                public String file_name;
                public String file_url;
                public String oversee_mime_id;

            }
        }

        public class FeedbackFileList implements Serializable {
            public String file_name;
            public String file_type;
            public String file_url;

        }
    }
}
