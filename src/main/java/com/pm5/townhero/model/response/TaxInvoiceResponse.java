/*
 * Holds one tax-invoice record: a business's name, number, owner, address, category fields and
 * contact details, every field a string.
 */
package com.pm5.townhero.model.response;

public class TaxInvoiceResponse extends DefaultResponse {

    public TaxInvoice data;

    public class TaxInvoice{
        public String comName;      // '상호',
        /**
         * Kept as a string, so leading zeros or separators are kept exactly as sent.
         */
        public String businessNo;   // '사업자번호',
        public String ceoName;      // '대표자명',
        public String comAddress;   // '주소',
        public String upjong;       // '업종',
        public String uptae;        // '업태',
        public String damdang;      // '담당자',
        public String damdangEmail; // '이메일',
        public String damdangTel;   // '연락처',
    }
}
