<?xml version="1.0" encoding="UTF-8"?>
<!-- Sets category com.norbevia.pogo.reportservice.ProcessManager to ERROR in the dispatcher log kit configuration -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="category[@name='com.norbevia.pogo.reportservice.ProcessManager']/@priority">
    <xsl:attribute name="priority">ERROR</xsl:attribute>
  </xsl:template>

  <xsl:template match="/*">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <xsl:if test="not(.//category[@name='com.norbevia.pogo.reportservice.ProcessManager'])">
        <category name="com.norbevia.pogo.reportservice.ProcessManager" priority="ERROR"/>
      </xsl:if>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
