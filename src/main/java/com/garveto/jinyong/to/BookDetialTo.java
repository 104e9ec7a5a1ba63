/*
 * Read-only holder for one book's detail: its metadata, the price pair, the purchase flag and the
 * nested lists of sections, comments and packages. It implements Serializable, so every nested
 * type (Dialect, SectionEntity, CommentsTo, PackageTo) must be serializable too, or writing the
 * object out fails. There are no setters, and any list that is never set stays null.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.SectionEntity;
import java.io.Serializable;
import java.util.List;

/**
 * A book with its sections, comments and packages (GET /books/{id}).
 */
public class BookDetialTo implements Serializable {

    private int id;
    private String title;
    private String cover;
    private String author;
    private String recorder;
    private String descriptor;
    private Dialect dialect;
    private int count_of_sections;
    /**
     * Kept as a long, so sizes beyond the int range still fit.
     */
    private long total_file_size;
    /**
     * price and full_price are stored as given; nothing here computes a discount or compares them.
     */
    private int price;
    private int full_price;
    private boolean has_purchased;
    private List<SectionEntity> sections;
    private List<CommentsTo> comments;
    private List<PackageTo> packages;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getAuthor() {
        return author;
    }

    public String getRecorder() {
        return recorder;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public Dialect getDialect() {
        return dialect;
    }

    public int getCount_of_sections() {
        return count_of_sections;
    }

    public long getTotal_file_size() {
        return total_file_size;
    }

    public int getPrice() {
        return price;
    }

    public int getFull_price() {
        return full_price;
    }

    public boolean isHas_purchased() {
        return has_purchased;
    }

    public List<SectionEntity> getSections() {
        return sections;
    }

    public List<CommentsTo> getComments() {
        return comments;
    }

    public List<PackageTo> getPackages() {
        return packages;
    }

    /**
     * Must be serializable as well because it sits inside a serializable book.
     */
    public static class Dialect implements Serializable {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
