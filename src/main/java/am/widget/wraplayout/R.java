package am.widget.wraplayout;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int wlyGravity = 2130969340;
        public static final int wlyHorizontalSpacing = 2130969341;
        public static final int wlyLayout_gravity = 2130969342;
        public static final int wlyVerticalSpacing = 2130969343;

        private attr() {
        }
    }

    public static final class id {
        public static final int bottom = 2131361869;
        public static final int center = 2131361913;
        public static final int top = 2131362879;

        private id() {
        }
    }

    public static final class styleable {

        /**
         * <p>This symbol is the offset where the {@link am.widget.wraplayout.R.attr#wlyGravity}
         * attribute's value can be found in the {@link #WrapLayout} array.
         *
         * @see am.widget.wraplayout.R.attr#wlyGravity
         */
        public static final int WrapLayout_wlyGravity = 0;
        /**
         * <p>This symbol is the offset where the {@link am.widget.wraplayout.R.attr#wlyHorizontalSpacing}
         * attribute's value can be found in the {@link #WrapLayout} array.
         *
         * @see am.widget.wraplayout.R.attr#wlyHorizontalSpacing
         */
        public static final int WrapLayout_wlyHorizontalSpacing = 1;
        /**
         * <p>This symbol is the offset where the {@link am.widget.wraplayout.R.attr#wlyLayout_gravity}
         * attribute's value can be found in the {@link #WrapLayout_Layout} array.
         *
         * @see am.widget.wraplayout.R.attr#wlyLayout_gravity
         */
        public static final int WrapLayout_Layout_wlyLayout_gravity = 0;
        /**
         * <p>This symbol is the offset where the {@link am.widget.wraplayout.R.attr#wlyVerticalSpacing}
         * attribute's value can be found in the {@link #WrapLayout} array.
         *
         * @see am.widget.wraplayout.R.attr#wlyVerticalSpacing
         */
        public static final int WrapLayout_wlyVerticalSpacing = 2;
        /**
         * Attributes that can be used with a WrapLayout.
         */
        public static final int[] WrapLayout = {
                2130969340, 2130969341, 2130969343
        };
        /**
         * Attributes that can be used with a WrapLayout_LayoutParams.
         */
        public static final int[] WrapLayout_Layout = {
                2130969342
        };

        private styleable() {
        }
    }
}
