/*
 * Data holder with one slot each for a book package, a VIP subscription, a section and a book,
 * filled by Gson or by the setters. The accessors only store and return references, and nothing
 * here enforces which slots are filled or whether more than one is set.
 */
package com.garveto.jinyong.to;

import com.google.gson.annotations.SerializedName;
import com.garveto.jinyong.entity.BookPackageEntity;
import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.entity.VipSubscriptionsEntity;

public class TransactionLogProductTo {
    /**
     * Gson maps the JSON key "package" onto this field, since package is a Java keyword and cannot
     * be used as a field name.
     */
    @SerializedName("package")
    private BookPackageEntity packageX;
    private VipSubscriptionsEntity subscription;
    private SectionSimpleEntity section;
    private BookSimpleEntity book;

    public BookPackageEntity getPackageX() {
        return packageX;
    }

    public void setPackageX(BookPackageEntity packageX) {
        this.packageX = packageX;
    }

    public VipSubscriptionsEntity getSubscription() {
        return subscription;
    }

    public void setSubscription(VipSubscriptionsEntity subscription) {
        this.subscription = subscription;
    }

    public SectionSimpleEntity getSection() {
        return section;
    }

    public void setSection(SectionSimpleEntity section) {
        this.section = section;
    }

    public BookSimpleEntity getBook() {
        return book;
    }

    public void setBook(BookSimpleEntity book) {
        this.book = book;
    }
}
