/*
 * Plain holder with setters, so a hand-written parser can fill it. Its product wraps a single
 * BookOrEvent, and the concrete subclass of that object records which kind of thing the banner
 * opens.
 */
package com.garveto.jinyong.to;

/**
 * A banner of the discovery page, read by hand from GET /discover; its product is a book, an
 * event or a bundle.
 */
public class BannersTo {

    private int id;
    private String title;
    private String cover;
    private ProductBean product;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public ProductBean getProduct() {
        return product;
    }

    public void setProduct(ProductBean product) {
        this.product = product;
    }

    /**
     * Holds one target, which is null until the parser sets it.
     */
    public static class ProductBean {

        private BookOrEvent bookOrEvent;

        public BookOrEvent getBookOrEvent() {
            return bookOrEvent;
        }

        public void setBookOrEvent(BookOrEvent bookOrEvent) {
            this.bookOrEvent = bookOrEvent;
        }

        /** What a banner opens. */
        public static class BookOrEvent {

            /**
             * Id of the book, event or bundle; 0 if it is never set.
             */
            private int id;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }

        /**
         * BookBean, EventBean and Bundle add no fields. The kind of target is told only by which
         * subclass was created, so checks must look at the class, not at data.
         */
        public static class BookBean extends BookOrEvent {
        }

        public static class EventBean extends BookOrEvent {
        }

        public static class Bundle extends BookOrEvent {
        }
    }
}
