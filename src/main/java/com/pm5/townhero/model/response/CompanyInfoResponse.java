/*
 * Holds one Company record under data with name, owner and status strings.
 */
package com.pm5.townhero.model.response;

public class CompanyInfoResponse extends DefaultResponse {
    public Company data;

    public class Company {
        public String name;
        public String owner;
        public String status;
    }
}
