/*
 * Mutable holder with setters throughout, so a hand-written parser can build it piece by piece. A
 * topic owns a list of content entries, and each entry has text and a product that wraps one
 * BookOrBundle. The concrete subclass created, BookBean or Bundle, records what the entry points
 * to, and only BookBean carries a recorder.
 */
package com.garveto.jinyong.to;

import java.util.List;

/**
 * A topic of the discovery page, read by hand from GET /discover and GET /discover/topics/{id}:
 * its contents recommend books and bundles.
 */
public class TopicTo {

    private int id;
    private String title;
    private String subtitle;
    /**
     * Null until it is set. The same list object is stored and returned, so adding to the returned
     * list changes the topic itself.
     */
    private List<TopicContentsBean> topic_contents;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public List<TopicContentsBean> getTopic_contents() {
        return topic_contents;
    }

    public void setTopic_contents(List<TopicContentsBean> topic_contents) {
        this.topic_contents = topic_contents;
    }

    public static class TopicContentsBean {

        private int id;
        private String content;
        /**
         * Null until it is set; it holds exactly one target, not a list.
         */
        private ProductBean product;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public ProductBean getProduct() {
            return product;
        }

        public void setProduct(ProductBean product) {
            this.product = product;
        }

        public static class ProductBean {

            /**
             * Declared as the base type so either subclass can be stored here; read the recorder
             * only after checking that the value is a BookBean.
             */
            private BookOrBundle bookOrBundle;

            public BookOrBundle getBookOrBundle() {
                return bookOrBundle;
            }

            public void setBookOrBundle(BookOrBundle bookOrBundle) {
                this.bookOrBundle = bookOrBundle;
            }

            /** A book or a bundle that a topic recommends. */
            public static class BookOrBundle {

                private int id;
                private String cover;
                private String title;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getCover() {
                    return cover;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }
            }

            /**
             * Adds the recorder field, which bundles don't have.
             */
            public static class BookBean extends BookOrBundle {

                private String recorder;

                public String getRecorder() {
                    return recorder;
                }

                public void setRecorder(String recorder) {
                    this.recorder = recorder;
                }
            }

            /**
             * Adds nothing, so being a Bundle is the only thing that sets it apart from a plain
             * BookOrBundle.
             */
            public static class Bundle extends BookOrBundle {
            }
        }
    }
}
