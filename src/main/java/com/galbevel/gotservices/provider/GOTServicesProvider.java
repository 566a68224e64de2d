package com.galbevel.gotservices.provider;

/**
 * The columns of the app's tables (created by DBHelper), in the order in which the tables define
 * them: the dto classes read a row by these positions (ServiceDto.load, MeeSevaService.load,
 * Department.load, Draft.load, MyDocument.loadCursor).
 */
public final class GOTServicesProvider {

    private GOTServicesProvider() {
    }

    /** The "services" table: the home categories and the services under them. */
    public static final class Services {
        public static final String[] ALL_COLUMNS = {"_id", "name", "description", "favorite", "img_src",
                "parent_id", "usage_count", "last_used_timme", "display_order", "name_t", "description_t",
                "sub_title", "sub_title_t", "visibility", "resident"};

        private Services() {
        }
    }

    /** The "meeseva_services" table: the services of each department. */
    public static final class MeeSevaServices {
        public static final String[] ALL_COLUMNS = {"_id", "dept_id", "name", "dept", "dept_order",
                "service_order", "category_type", "description", "name_t", "description_t", "dept_t",
                "child_dept_id", "visibility", "common_desc_e", "common_desc_t"};

        private MeeSevaServices() {
        }
    }

    /** The "departments" table. */
    public static final class Departments {
        public static final String[] ALL_COLUMNS = {"_id", "name_t", "name_e", "desc_t", "desc_e", "visibility"};

        private Departments() {
        }
    }

    /** The "drafts" table: the forms that the user saved to finish later. */
    public static final class Drafts {
        public static final String[] ALL_COLUMNS = {"_id", "draft_id", "service_id", "req_param",
                "response_obj", "is_temporary"};

        private Drafts() {
        }
    }

    /** The "my_documents" table: the documents that the user keeps for later uploads. */
    public static final class MyDocuments {
        public static final String[] ALL_COLUMNS = {"_id", "name_e", "name_t", "file_path", "mime_type",
                "file_type", "file_size", "doc_key", "doc_enabled"};

        private MyDocuments() {
        }
    }
}
